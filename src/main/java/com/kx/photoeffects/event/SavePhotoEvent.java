package com.kx.photoeffects.event;

/**
 * Posted on EventBus when a picture has been saved.
 */
public class SavePhotoEvent {
    public static final int save = 1;
    public final int type;

    public SavePhotoEvent(int type) {
        this.type = type;
    }
}
