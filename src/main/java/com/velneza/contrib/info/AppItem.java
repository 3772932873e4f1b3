/*
 * Plain data holder for one listed app's fields, each null until set.
 */
package com.velneza.contrib.info;

class AppItem {	
    public String appType = null;
    public String title = null;
    public String imageUrl = null;
    public String description = null;
    public String url = null;
}
