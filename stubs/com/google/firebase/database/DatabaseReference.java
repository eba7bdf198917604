/*
 * Stand-in for a Firebase realtime database reference (DatabaseReference): a path in the JSON
 * tree that FirebaseDatabase reads.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    /**
     * "a/b" goes down two levels.
     */
    public DatabaseReference child(String child) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(child.split("/")));
        return new DatabaseReference(childPath);
    }

    /**
     * Reads the tree when the main thread comes to it and answers there, with the value at this
     * path (maps, lists, strings, booleans, whole numbers as Long, others as Double; absent: a
     * snapshot that does not exist), or an error when the tree can't be read.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                File file = new File(FirebaseDatabase.folder(), "database.json");
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    value = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                            .fromJson(reader, Object.class);
                } catch (Exception ex) {
                    listener.onCancelled(new DatabaseError("Can't read " + file + ": " + ex));
                    return;
                }
                for (String key : path) {
                    value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}
