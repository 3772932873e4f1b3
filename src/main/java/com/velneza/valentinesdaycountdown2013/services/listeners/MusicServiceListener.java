/*
 * Callback for music state changes: mute flag and current track index.
 */
package com.velneza.valentinesdaycountdown2013.services.listeners;

public interface MusicServiceListener {

    public void updateMuteButtonsAndCurrentSongAndStuff(boolean isMuted, int trackIndex);

}
