/*
 * Builds an information screen as a vertical list of rows inside a LinearLayout and sends row taps
 * to other screens, share intents, the store listing or web pages. onCreate fills an ArrayList of
 * ListObject descriptors in display order and passes it to createList. createList inflates one row
 * per descriptor, styles it by oStyle and tags it with its list index. An anonymous listener on
 * each clickable row reads that index back and switches on the position constants, so those
 * constants depend on the order in which onCreate adds entries. Most outbound actions first check
 * connectivity, record an event through RegisterAppOpenStatistics and show a toast when offline.
 */
package com.velneza.valentinesdaycountdown2013.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.contrib.AnimationFadeInAndOut;
import com.velneza.contrib.FacebookConnect;
import com.velneza.contrib.Utils;
import com.velneza.contrib.info.DiscoverApps;
import com.velneza.feedback.RegisterAppOpenStatistics;
import com.velneza.valentinesdaycountdown2013.Global;
import com.velneza.valentinesdaycountdown2013.R;

import java.util.ArrayList;

public class Info extends RootActivity implements View.OnClickListener
{
    /**
     * Log tag returned by TAG() and used directly by the lifecycle log calls below.
     */
    private static final String TAG = "Info";
    
    /**
     * Lets the anonymous click listener log under this page's tag through the override.
     */
    @Override
    public String TAG() {return TAG;};
    
    // Link appended to every share message
    private static final String URL_STRING = "http://short.example/ValentineCountdown";
    
    /**
     * Set to this in onCreate; the DISCOVER branch uses it as the Intent context and as the target
     * of the transition override.
     */
    private Activity mAct;
    
    private LinearLayout mMainLayout;
    
    /**
     * Shared animation helper, used only to override the transition when DiscoverApps is opened.
     */
    private final AnimationFadeInAndOut mAnimHolder = AnimationFadeInAndOut.getInstance();
    
    /**
     * Each value is the index of its row in the list built by onCreate, which createList stores as
     * the view tag. Adding, removing or reordering entries there shifts the indices, and these
     * constants must then change to match. Indices 0, 5, 6, 11, 12, 15 and 16 are headers or
     * breaks and get no listener, and index 19 is the logo.
     */
    private final int TUTORIAL = 1;
    private final int MUSIC = 2;
    private final int SURVEY = 3;
    private final int RATE = 4;
    private final int SHARE_FACEBOOK = 7;
    private final int SHARE_TWITTER = 8;
    private final int EMAIL = 9;
    private final int SHARE = 10;
    private final int DISCOVER = 13;
    private final int CONTACT = 14;
    private final int FACEBOOK = 17;
    private final int TWITTER = 18;
	
    /**
     * Overrides the RootActivity hook to return false for this page.
     */
    @Override
    protected boolean infoEnabled() {
        return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById, otherwise mMainLayout would be null and
        // createList would fail on addView.
        setContentView(R.layout.infopage);
        mAct = this;
        
        mMainLayout = (LinearLayout) findViewById(R.id.mainlayout);

        // Create the array of data
        ArrayList<ListObject> listObjectArray = new ArrayList<ListObject>();
        
        // Index 0: a header, so it gets no click listener. The getText results are cast to String,
        // which holds only while the string resource carries no styling spans.
        ListObject lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.TITLESTRING_INFO);
        lo.oStyle = ListObject.HEADER;
        listObjectArray.add(lo);
        
        // Index 1, matching TUTORIAL; each later add takes the next index.
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.TUTORIAL_BUTTON);
        lo.oImageId = R.drawable.tutorialicon;
        // A group of rows opens with TOP_CORNER_ROUNDED and closes with BOTTOM_CORNER_ROUNDED, and
        // the rows between use NO_STYLE, so their backgrounds join into one rounded block.
        lo.oStyle = ListObject.TOP_CORNER_ROUNDED;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.MUSIC_PAGE_TITLE);
        lo.oImageId = R.drawable.info_icon_music;
        lo.oStyle = ListObject.NO_STYLE;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.SURVEY_SUBTITLE);
        lo.oImageId = R.drawable.info_icon_survey;
        lo.oStyle = ListObject.NO_STYLE;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.INFO_PAGE_BUTTON_RATE_AND_REVIEW);
        lo.oImageId = R.drawable.info_icon_star;
        lo.oStyle = ListObject.BOTTOM_CORNER_ROUNDED;
        listObjectArray.add(lo);
        
        // Index 5. The "Break" text never shows, because createList makes the header text
        // INVISIBLE for breaks, which leaves a blank gap the height of a header.
        lo = new ListObject();
        lo.oText = "Break";
        lo.oStyle = ListObject.BREAK;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.Share);
        lo.oStyle = ListObject.HEADER;
        listObjectArray.add(lo);
        
        // Index 7, matching SHARE_FACEBOOK; the rows that follow are 8 (Twitter), 9 (email) and 10
        // (generic share).
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.INFO_PAGE_BUTTON_FACEBOOK);
        lo.oImageId = R.drawable.info_icon_facebook;
        lo.oStyle = ListObject.TOP_CORNER_ROUNDED;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.INFO_PAGE_BUTTON_TWITTER);
        lo.oImageId = R.drawable.info_icon_twittericon;
        lo.oStyle = ListObject.NO_STYLE;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.Email);
        lo.oImageId = R.drawable.info_icon_email;
        lo.oStyle = ListObject.NO_STYLE;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.Share);
        lo.oImageId = R.drawable.info_icon_share;
        lo.oStyle = ListObject.BOTTOM_CORNER_ROUNDED;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = "Break";
        lo.oStyle = ListObject.BREAK;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.JOIN_VELNEZA);
        lo.oStyle = ListObject.HEADER;
        listObjectArray.add(lo);
        
        // Index 13, matching DISCOVER; the contact row below is 14, matching CONTACT.
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.DISCOVER_APPS_BUTTON);
        lo.oImageId = R.drawable.info_icon_magichat;
        lo.oStyle = ListObject.TOP_CORNER_ROUNDED;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.INFO_PAGE_BUTTON_CONTACT_US);
        lo.oImageId = R.drawable.info_icon_contact;
        lo.oStyle = ListObject.BOTTOM_CORNER_ROUNDED;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = "Break";
        lo.oStyle = ListObject.BREAK;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.INFO_PAGE_HEADING_VELNEZA_ONLINE);
        lo.oStyle = ListObject.HEADER;
        listObjectArray.add(lo);
        
        // Index 17, matching FACEBOOK; the follow row below is 18, matching TWITTER.
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.INFO_PAGE_BUTTON_LIKE_ON_FACEBOOK);
        lo.oImageId = R.drawable.info_icon_fblike;
        lo.oStyle = ListObject.TOP_CORNER_ROUNDED;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        lo.oText = (String) getResources().getText(R.string.INFO_PAGE_BUTTON_FOLLOW_ON_TWITTER);
        lo.oImageId = R.drawable.info_icon_twitterbird;
        lo.oStyle = ListObject.BOTTOM_CORNER_ROUNDED;
        listObjectArray.add(lo);
        
        lo = new ListObject();
        // Index 19. The logo's drawable id is stored as decimal text in oText, and createList
        // turns it back into an int with Integer.parseInt.
        lo.oText = Integer.toString(R.drawable.magicsolverlogo);
        lo.oStyle = ListObject.LOGO;
        listObjectArray.add(lo);
        
        
        
        // Builds every row now, so the screen is fully populated before the activity is shown.
        createList(listObjectArray);

        getSharedPreferences("appPref", Context.MODE_PRIVATE);
    }
    
    
    /**
     * Plain mutable descriptor for one row. oImageId stays 0 for headers, breaks and the logo,
     * since createList reads it only for ordinary rows. The style constants decide both visibility
     * and background in createList.
     */
    private class ListObject {
        
        public String oText;
        public int oImageId;
        public int oStyle;
        
        public static final int NO_STYLE = 0;
        public static final int BOTTOM_CORNER_ROUNDED = 1;
        public static final int TOP_CORNER_ROUNDED = 2;
        public static final int HEADER = 3;
        public static final int BREAK = 4;
        public static final int LOGO = 5;
    }
    
    /**
     * Walks the descriptors in order and appends one view per entry to mMainLayout, so the display
     * order equals the list order and each view's tag equals its list index. mMainLayout must
     * already be assigned.
     */
    private void createList(ArrayList<ListObject> listArray) {             
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < listArray.size(); i++) 
        {

            // Passing the parent with attachToRoot false gives the row LinearLayout params without
            // attaching it; it is added explicitly at the end of the loop.
            View view = inflater.inflate(R.layout.listviewelement, mMainLayout, false);
            // The index stored here is what the click listener switches on.
            view.setTag(i);

            TextView headerText = (TextView) view.findViewById(R.id.header);
            RelativeLayout listLayout = (RelativeLayout) view.findViewById(R.id.listrowlayout);
            
            // Headers and breaks show only the header TextView and hide the row layout. A BREAK's
            // text is hidden again further down.
            if(listArray.get(i).oStyle == ListObject.HEADER || listArray.get(i).oStyle == ListObject.BREAK) {
                headerText.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                headerText.setText(listArray.get(i).oText);
            } else {
                
                // The inflated row is replaced by a bare ImageView. The tag set above stays on the
                // discarded inflated view, so the logo view carries no tag.
                if(listArray.get(i).oStyle == ListObject.LOGO) {
                    headerText.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    view = new ImageView(this);
                    ((ImageView)view).setAdjustViewBounds(true);
                    ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ((ImageView)view).setImageResource(Integer.parseInt(listArray.get(i).oText));
                    
                    // 6dp of padding on every side, converted to pixels for the current screen.
                    int padding = Utils.dipToPx(6, this.getResources());
                    
                    view.setPadding(padding, padding, padding, padding);
                } else {
                    
                    headerText.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) view.findViewById(R.id.text);
                    textView.setText(listArray.get(i).oText);

                    // The drawable comes from oImageId, so ordinary rows must set a real drawable
                    // id.
                    ImageView imageView = (ImageView) view.findViewById(R.id.listimage);
                    imageView.setImageResource(listArray.get(i).oImageId);
                    
                }
            }
            
            
            // Backgrounds are state selectors that give tap feedback, and only clickable styles
            // are made focusable. LOGO has no case here, so the ImageView keeps its default
            // background and focusability.
            switch(listArray.get(i).oStyle) {
                
                case ListObject.BOTTOM_CORNER_ROUNDED:
                    view.setBackgroundResource(R.drawable.list_roundedbottom_selector);
                    view.setFocusable(true);
                    break;
                
                case ListObject.TOP_CORNER_ROUNDED:
                    view.setBackgroundResource(R.drawable.list_roundedtop_selector);
                    view.setFocusable(true);
                    break;
                
                case ListObject.NO_STYLE:
                    view.setBackgroundResource(R.drawable.list_notrounded_selector);
                    view.setFocusable(true);
                    break;
                    
                case ListObject.HEADER:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setFocusable(false);
                    break;
                    
                case ListObject.BREAK:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setFocusable(false);
                    // INVISIBLE rather than GONE keeps the header's height, which produces the
                    // blank spacer.
                    headerText.setVisibility(View.INVISIBLE);
                    break;
            }

            // Every style except HEADER and BREAK gets a listener, which includes the logo.
            if(listArray.get(i).oStyle != ListObject.HEADER && listArray.get(i).oStyle != ListObject.BREAK)
            {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Logs the raw tag, which is null for the logo view.
                        Utils.DLog.i(TAG(), "We've been clicked. Position: " + v.getTag());

                        try
                        {
                            // The click sound plays before the tag is read, so it also plays when
                            // the lookup below ends in one of the caught exceptions.
                            Global.playSound(Info.this, R.raw.buttonclicksound );
                            // Unboxing a null tag throws NullPointerException and a non-Integer
                            // tag throws ClassCastException; both are handled at the end of this
                            // try.
                            int position = (Integer) v.getTag();
                            
                            // Positions with no case (headers, breaks, the logo) fall through to
                            // the empty default.
                            switch (position)
                            {
                                
                                // Tutorial, music and survey open local screens with no
                                // connectivity check.
                                case TUTORIAL:
                                    Intent intent = new Intent(Info.this, Tutorial.class);
                                    startActivity(intent);
                                    break;
                                
                                case MUSIC:
                                    Intent musicintent = new Intent(Info.this, Music.class);
                                    startActivity(musicintent);
                                    break;
                                
                                case SURVEY:
                                    Intent surveyintent = new Intent(Info.this, Survey.class);
                                    startActivity(surveyintent);
                                    break;
                                    
                                // Contact needs no connectivity check; the message/rfc822 type
                                // narrows the chooser to mail apps. The recipient goes in as an
                                // array because EXTRA_EMAIL expects a String array.
                                case CONTACT:
                                    Intent contactIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    contactIntent.setType("message/rfc822");
                                    contactIntent.putExtra(Intent.EXTRA_EMAIL,
                                                    new String[]
                                                    { "feedback@support.example" });
                                    String subjectText = (String) getResources()
                                                    .getText(R.string.FEEDBACK_EMAIL_SUBJECT);
                                    // For example, a subject resource of "Feedback" becomes
                                    // "Feedback (Android)".
                                    subjectText += " (Android)";
                                    contactIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
                                    final String appendText = (String) getResources()
                                                    .getText(R.string.FEEDBACK_EMAIL_BODY);
                                    contactIntent.putExtra(Intent.EXTRA_TEXT, appendText);
                                    // After a task reset the launched mail app is cleared from
                                    // this task, so relaunching the app returns here. The same
                                    // flag is used for the other external launches.
                                    contactIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    startActivity(Intent.createChooser(contactIntent, (String) getResources()
                                                    .getText(R.string.Email)));
                                    break;
                                    
                                // The event is recorded before the store is opened. The market URI
                                // opens the store listing for this package id.
                                case RATE:
                                    if(Utils.isOnline(Info.this)) {
                                        RegisterAppOpenStatistics.userHasDone(Info.this, "MVRate");
                                      String uriStr =  "market://details?id=com.velneza.valentinesdaycountdown2013";
                                        intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(uriStr));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(Info.this, R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                    
                                // Facebook and email messages use the status text, a blank line
                                // and the URL, for example "text\n\nURL". Twitter and generic
                                // share join them with a single space instead.
                                case SHARE_FACEBOOK:
                                    if(Utils.isOnline(Info.this)) {
                                        String facebookMessage = (String) getResources().getText(R.string.STATUS_UPDATE_TEXT);
                                        facebookMessage += "\n\n" + URL_STRING;
                                        com.velneza.contrib.tools.Utils.DLog.i(TAG(), "About to call FacebookConnect.postMessage");
                                        // Posting is delegated to FacebookConnect with this
                                        // activity as the context. The event is recorded only
                                        // after postMessage returns.
                                        FacebookConnect.postMessage(Info.this, facebookMessage );
                                        RegisterAppOpenStatistics.userHasDone(Info.this, "MVShare-Facebook");
                                    } else {
                                        Toast.makeText(Info.this, R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                    
                                // The event is recorded before the Twitter app is tried, so it
                                // counts even when the app is missing.
                                case SHARE_TWITTER:
                                    if(Utils.isOnline(Info.this)) {
                                        RegisterAppOpenStatistics.userHasDone(Info.this, "MVShare-Twitter");
                                        
                                        // Get message from strings
                                        String twitterMessage = Info.this.getString(R.string.STATUS_UPDATE_TEXT);
                                        
                                        // Add URL
                                        twitterMessage += " " + URL_STRING;
                                        
                                        
                                        // The same text goes in as both subject and body.
                                        // setClassName below then targets one specific activity
                                        // instead of letting the user choose.
                                        final Intent twitterIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        twitterIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, twitterMessage);
                                        twitterIntent.putExtra(android.content.Intent.EXTRA_TEXT, twitterMessage);
                                        twitterIntent.setType("text/plain");
                                        // We reach Twitter client directly. Twitter client's package name : "com.twitter.android" , its activity name : "com.twitter.android.PostActivity"
                                        twitterIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
                                        // When that component cannot be started, the Throwable
                                        // catch shows the unsupported-Twitter toast instead of
                                        // failing.
                                        try {
                                            Info.this.startActivity(twitterIntent);
                                        } catch (Throwable e) {
                                            Toast.makeText(Info.this, R.string.TWITTER_NOT_SUPPORTED, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(Info.this, R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                    
                                // Email sharing sends the EMAIL_SUBJECT resource as the subject
                                // and status text plus URL as the body, through a chooser titled
                                // with the Email string.
                                case EMAIL:
                                    if(Utils.isOnline(Info.this)) {
                                        RegisterAppOpenStatistics.userHasDone(Info.this, "MVShare-Email");
                                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        emailIntent.setType("plain/text");
                                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, (String) getResources()
                                                        .getText(R.string.EMAIL_SUBJECT));
                                        emailIntent.putExtra(
                                                        android.content.Intent.EXTRA_TEXT,
                                                        (String) getResources().getText(R.string.STATUS_UPDATE_TEXT) + "\n\n" + URL_STRING);
                                        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                        Info.this.startActivity(Intent.createChooser(emailIntent, getResources()
                                                        .getText(R.string.Email)));
                                    } else {
                                        Toast.makeText(Info.this, R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
                                    }
                                    
                                    break;
                                    
                                // Generic share sends only EXTRA_TEXT through a chooser. Unlike
                                // the other cases, its event is recorded after the chooser is
                                // started.
                                case SHARE:
                                    if(Utils.isOnline(Info.this)) {
                                        Intent messageIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        
                                        String message = getString(R.string.STATUS_UPDATE_TEXT);
                                        message += " " + URL_STRING;
                                        
                                        messageIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                                        messageIntent.setType("text/plain");
                                        messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                        Info.this.startActivity(Intent.createChooser(messageIntent, getResources()
                                                        .getText(R.string.Share)));
                                        RegisterAppOpenStatistics.userHasDone(Info.this, "MVShare-Unknown");
                                    } else {
                                        Toast.makeText(Info.this, R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
                                    }
                                    
                                    break;
                                    
                                // TWITTER and FACEBOOK open web profile pages with ACTION_VIEW
                                // after recording a "MVLike" event.
                                case TWITTER:
                                    if(Utils.isOnline(Info.this)) {
                                        RegisterAppOpenStatistics.userHasDone(Info.this, "MVLike-Twitter");
                                        intent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("http://profile.example/AppMaker"));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(Info.this, R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
                                    }

                                    
                                    break;
                                    
                                case FACEBOOK:
                                    if(Utils.isOnline(Info.this)) {
                                        RegisterAppOpenStatistics.userHasDone(Info.this, "MVLike-Facebook");
                                       String uri = "http://fanpage.example/AppMakerFans";
                                        intent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(uri));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                        Info.this.startActivity(intent);
                                    } else {
                                        Toast.makeText(Info.this, R.string.CONNECTION_REQUIRED_MESSAGE, Toast.LENGTH_LONG).show();
                                    }
                                    
                                    break;

                                // This check uses the isOnline from the tools Utils package, not
                                // the one imported at the top.
                                case DISCOVER:
                                    if (com.velneza.contrib.tools.Utils.isOnline(Info.this))
                                    {
                                        intent = new Intent(mAct, DiscoverApps.class);
                                        Info.this.startActivity(intent);
                                        // Comes right after startActivity so the slide_in_up
                                        // entrance applies to the DiscoverApps launch just
                                        // requested.
                                        mAnimHolder.overridePendingTransition(mAct, R.anim.slide_in_up, R.anim.dummyfadeout);
                                    }
                                    else
                                    {
                                        Toast.makeText(Info.this, R.string.CONNECTION_REQUIRED_MESSAGE,
                                                        Toast.LENGTH_LONG).show();
                                    }
                                    break;

                                default:
                            }

                        } catch (ClassCastException e)
                        {
                            // Reached when the view tag is not an Integer. A styled string
                            // resource in the (String) casts above would also land here.
                            Utils.DLog.e("Info", "Error casting view tag to integer");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                        	// Reached for the logo row, whose view has no tag, and for any other
                        	// null met inside the switch.
                        	Utils.DLog.e("Info", "Caught null pointer exception on info page");
                        	e.printStackTrace();
                        }
                        
                    }
                });
            }
            
            // Adds the row, or the logo ImageView, in list order.
            mMainLayout.addView(view);
        }
    }

    /********************************************************************************
     *                                                                              *
     * ---- START --------------------- onClick Handler ----------------------- ---*
     *                                                                              *
     ********************************************************************************/

    @Override
    public void onClick(View v)
    {
        // Only logs. The rows built in createList use their own anonymous listeners, not this
        // method.
        Log.i("Info", "Clicked something");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Both branches defer to the superclass, so the back key and every other key keep their
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            return super.onKeyDown(keyCode, event);
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The lifecycle overrides only add logging around the superclass calls.
        Utils.DLog.i(TAG, "onPause called");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Utils.DLog.i(TAG, "onResume called");
    }

    @Override
    public void onDestroy()
    {
        // Logs before super.onDestroy, while the activity is still fully alive.
        Utils.DLog.i(TAG, "onDestroy called");
        super.onDestroy();
    }

}
