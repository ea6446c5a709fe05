// Stand-in for the platform's PATCH method (com.glide.communications); a commons-httpclient 3.1 entity method.
package com.glide.communications;

import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

/**
 * HTTP PATCH with a request body.
 */
public class PatchMethod extends EntityEnclosingMethod {

    public PatchMethod(String uri) {
        super(uri);
    }

    @Override
    public String getName() {
        return "PATCH";
    }
}
