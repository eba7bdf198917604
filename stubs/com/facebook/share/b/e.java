// Stand-in for the Facebook share SDK, a social service that is not rebuilt here: a hashtag, made
// by its builder a_2 (a(String), a() to build).
package com.facebook.share.b;

public class e {

    final String hashtag;

    e(String hashtag) {
        this.hashtag = hashtag;
    }

    public static class a_2 {
        private String hashtag;

        public a_2 a(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public e a() {
            return new e(hashtag);
        }
    }
}
