// Stand-in for Fresco's entry point: builds the controllers a SimpleDraweeView shows (nothing is downloaded).
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.request.ImageRequestBuilder.ImageRequest;

public class Fresco {
    public static ControllerBuilder newDraweeControllerBuilder() {
        return new ControllerBuilder();
    }

    /** What a SimpleDraweeView shows: one image request. */
    public static class Controller {
        public final ImageRequest request;

        public Controller(ImageRequest request) {
            this.request = request;
        }
    }

    public static class ControllerBuilder {
        private ImageRequest request;

        public ControllerBuilder setImageRequest(ImageRequest request) {
            this.request = request;
            return this;
        }

        /** A switch of the library's; nothing is behind it here. */
        public ControllerBuilder a(boolean flag) {
            return this;
        }

        /** The old controller would be reused by the library; here it is dropped. */
        public ControllerBuilder setOldController(Controller old) {
            return this;
        }

        /**
         * Only holds the request; Fresco's built controller also loads the image.
         */
        public Controller build() {
            return new Controller(request);
        }
    }
}
