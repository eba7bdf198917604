// Stand-in for the Facebook share SDK, a social service that is not rebuilt here: a hashtag, made
// by its Builder (setHashtag, build).
package com.facebook.share.model;

public class ShareHashtag {

    final String hashtag;

    ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public static class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
