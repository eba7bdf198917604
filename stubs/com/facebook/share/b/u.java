// Stand-in for the Facebook share SDK, a social service that is not rebuilt here: photo content
// with a hashtag, made by its builder a_2 (a(e) hashtag, a(t) adds a photo, a() to build).
package com.facebook.share.b;

import java.util.ArrayList;
import java.util.List;

public class u extends x {

    final e hashtag;
    final List<t> photos;

    u(e hashtag, List<t> photos) {
        this.hashtag = hashtag;
        this.photos = photos;
    }

    public static class a_2 {
        private e hashtag;
        private final List<t> photos = new ArrayList<>();

        public a_2 a(e hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public a_2 a(t photo) {
            photos.add(photo);
            return this;
        }

        public u a() {
            return new u(hashtag, new ArrayList<>(photos));
        }
    }
}
