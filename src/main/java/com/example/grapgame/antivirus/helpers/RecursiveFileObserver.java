/*
 * Registers as a FileObserver on the root but never calls super.startWatching. Instead, watchTree
 * creates one anonymous FileObserver per folder, and each one forwards its events, with absolute
 * paths, to this object's onEvent. onEvent extends the tree when a new folder appears and then
 * passes the event on to the listener. The observers list holds every child observer, and
 * stopWatching stops them all and empties the list.
 */
package com.example.grapgame.antivirus.helpers;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches a whole folder tree: one FileObserver per folder, including folders created later.
 * Every event is handed to onEvent with the file's absolute path.
 */
public class RecursiveFileObserver extends FileObserver {

    public interface Listener {
        void onEvent(int event, String path);
    }

    private final String root;
    private final Listener listener;
    /**
     * Guarded by this object's lock. watchTree can run from an observer's event thread as well as
     * from startWatching.
     */
    private final List<FileObserver> observers = new ArrayList<>();

    public RecursiveFileObserver(String root, Listener listener) {
        super(root, ALL_EVENTS);
        this.root = root;
        this.listener = listener;
    }

    @Override
    public synchronized void startWatching() {
        watchTree(new File(root));
    }

    @Override
    public synchronized void stopWatching() {
        for (FileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
    }

    private void watchTree(File folder) {
        // Keeps folder so the relative name in each event can be joined to it.
        FileObserver observer = new FileObserver(folder.getAbsolutePath(), ALL_EVENTS) {
            @Override
            public void onEvent(int event, String path) {
                // A null path, as for events on the watched folder itself, is dropped.
                if (path != null) {
                    RecursiveFileObserver.this.onEvent(event, new File(folder, path).getAbsolutePath());
                }
            }
        };
        synchronized (this) {
            observers.add(observer);
        }
        observer.startWatching();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    watchTree(child);
                }
            }
        }
    }

    @Override
    public void onEvent(int event, String path) {
        // A folder created in, or moved into, a watched folder gets its own observer, and so do
        // its subfolders. Moving in a/b/c therefore adds three observers.
        if ((event & (CREATE | MOVED_TO)) != 0 && new File(path).isDirectory()) {
            watchTree(new File(path));
        }
        // Bits outside ALL_EVENTS are cleared, so listeners can test against the single event
        // constants.
        listener.onEvent(event & ALL_EVENTS, path);
    }
}
