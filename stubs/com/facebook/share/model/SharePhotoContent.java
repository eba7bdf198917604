// Stand-in for the Facebook share SDK, a social service that is not rebuilt here: photo content
// with a hashtag, made by its Builder (setShareHashtag, addPhoto, build).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {

    final ShareHashtag hashtag;
    final List<SharePhoto> photos;

    SharePhotoContent(ShareHashtag hashtag, List<SharePhoto> photos) {
        this.hashtag = hashtag;
        this.photos = photos;
    }

    public static class Builder {
        private ShareHashtag hashtag;
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(hashtag, new ArrayList<>(photos));
        }
    }
}
