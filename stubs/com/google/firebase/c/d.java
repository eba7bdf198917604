/*
 * Stand-in for a Firebase realtime database reference (DatabaseReference): a path in the JSON
 * tree that e reads. The names are the ones the app calls.
 */
package com.google.firebase.c;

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

public class d {
    private final List<String> path;

    d(List<String> path) {
        this.path = path;
    }

    /**
     * child: "a/b" goes down two levels.
     */
    public d a(String child) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(child.split("/")));
        return new d(childPath);
    }

    /**
     * addListenerForSingleValueEvent: reads the tree when the main thread comes to it and answers
     * there, with the value at this path (maps, lists, strings, booleans, whole numbers as Long,
     * others as Double; absent: a snapshot that does not exist), or an error when the tree can't
     * be read.
     */
    public void a(final i listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                File file = new File(e.folder(), "database.json");
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    value = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                            .fromJson(reader, Object.class);
                } catch (Exception ex) {
                    listener.a(new b_2("Can't read " + file + ": " + ex));
                    return;
                }
                for (String key : path) {
                    value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
                }
                listener.a(new a_2(value));
            }
        });
    }
}
