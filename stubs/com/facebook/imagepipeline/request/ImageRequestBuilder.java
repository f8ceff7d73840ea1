// Stand-in for Fresco's ImageRequestBuilder: names an image by web address or drawable resource.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
    private final ImageRequest request = new ImageRequest();

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        ImageRequestBuilder builder = new ImageRequestBuilder();
        builder.request.uri = uri;
        return builder;
    }

    public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
        ImageRequestBuilder builder = new ImageRequestBuilder();
        // uri stays null; Fresco's builder turns the resource id into a uri.
        builder.request.resId = resId;
        return builder;
    }

    public ImageRequest build() {
        return request;
    }

    /** The image asked for: a web address (uri) or a drawable (resId, 0 when none). */
    public static class ImageRequest {
        public Uri uri;
        public int resId;
    }
}
