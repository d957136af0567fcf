// Stand-in for the Simple Facebook library's com.sromku.simple.fb.entities.Feed: the post to
// publish, built through its Builder with the setters the app calls.
package com.sromku.simple.fb.entities;

public class Feed {

    private final String message, name, caption, description, picture, link;

    private Feed(Builder builder) {
        message = builder.message;
        name = builder.name;
        caption = builder.caption;
        description = builder.description;
        picture = builder.picture;
        link = builder.link;
    }

    public static class Builder {

        private String message, name, caption, description, picture, link;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Feed build() {
            return new Feed(this);
        }
    }
}
