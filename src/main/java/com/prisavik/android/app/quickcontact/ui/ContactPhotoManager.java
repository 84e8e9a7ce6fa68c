/*
 * Keeps the photo cache and the set of views waiting for photos, and drives loading through two
 * handler messages. Message 2 walks each pending view. If a bitmap is cached it shows it and drops
 * the view; otherwise it shows the default photo and sets the cache entry to state 0. If any view
 * is still waiting, it posts message 1 once. Message 1 starts a PhotoLoader thread on first use
 * and asks it to load. The loader reads pending and cache from its own thread, stores finished
 * entries and posts message 2 back.
 */
package com.prisavik.android.app.quickcontact.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.prisavik.android.app.quickcontact.contacts.views.ImageRef;
import com.prisavik.android.app.quickcontact.view.ContactPhotoView;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches contact photos that were already loaded and hands them to the waiting views.
 */
public final class ContactPhotoManager implements Handler.Callback {

  /** Singleton **/
  private static ContactPhotoManager instance;
  static final String[] EMPTY_STRINGS = new String[0];
  /**
   * Columns for the photo query; PhotoLoader reads column 0 as the id and column 1 as the image
   * bytes.
   */
  String[] projection;
  /** Views waiting for a photo, mapped to the contact id */
  ConcurrentHashMap pending;
  private Context context;
  private PhotoLoader loaderThread;
  /**
   * Maps a contact id to its ImageRef; loadState 0 means to load, 1 being loaded, 2 done, and
   * state 2 with a null bitmapRef means no photo.
   */
  ConcurrentHashMap cache;
  Handler handler;
  boolean released;
  /**
   * Keeps at most one message 1 queued; cleared when that message is handled.
   */
  private boolean loadScheduled;

  public final static ContactPhotoManager getInstance() {
    return ContactPhotoManager.instance;
  }

  /**
   * Release all resources and clear the singleton.
   */
  public final void release() {
    // Set first so a loader pass still running stops writing into the cache.
    this.released = true;
    if (loaderThread != null) {
      loaderThread.quit();
      loaderThread = null;
    }
    this.pending.clear();
    this.cache.clear();
    ContactPhotoManager.instance = null;
  }

  @Override
  public final boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        this.loadScheduled = false;
        if (!this.released) {
          if (this.loaderThread == null) {
            this.loaderThread = new PhotoLoader(this, this.context.getContentResolver());
            this.loaderThread.start();
          }
          this.loaderThread.requestLoad();
        }
        return true;
      case 2:
        if (!this.released) {
          Iterator pendingKeys = this.pending.keySet().iterator();
          while (pendingKeys.hasNext()) {
            final ContactPhotoView view = (ContactPhotoView) pendingKeys.next();
            final Long id = (Long) this.pending.get(view);
            boolean handled = false;
            final Object valueObj = this.cache.get(id);
            if (valueObj == null) {
              ImageRef val = new ImageRef();
              this.cache.put(id, val);
              view.showDefaultPhoto();
              val.loadState = 0;
            } else {
              final ImageRef ref = (ImageRef) valueObj;
              if (ref.loadState == 2) {
                if (ref.bitmapRef == null) {
                  view.showDefaultPhoto();
                  handled = true;
                } else {
                  // A soft reference the system has cleared counts as unloaded: the entry goes
                  // back to state 0 and the view stays pending.
                  final Bitmap bitmap = (Bitmap) ref.bitmapRef.get();
                  if (bitmap != null) {
                    view.setPhoto(bitmap, id);
                    handled = true;
                  } else {
                    // Reset image.
                    ref.bitmapRef = null;
                    view.showDefaultPhoto();
                    ref.loadState = 0;
                  }
                }
              } else {
                // Any other state, including 1 for a pass still running, is set back to 0 so the
                // next pass queries it again.
                view.showDefaultPhoto();
                ref.loadState = 0;
              }
            }
            if (handled)
              pendingKeys.remove();
          }

          if (!this.pending.isEmpty() && !this.loadScheduled) {
            this.loadScheduled = true;
            // Schedule a background load for the remaining views
            this.handler.sendEmptyMessage(1);
          }
        }
        return true;
    }
    return false;
  }
}
