// Stand-in for the platform's DELETE method (com.glide.communications); a commons-httpclient 3.1 entity method, so it can carry a body.
package com.glide.communications;

import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

/**
 * HTTP DELETE that may carry a request body.
 */
public class DeleteMethod extends EntityEnclosingMethod {

    public DeleteMethod(String uri) {
        super(uri);
    }

    @Override
    public String getName() {
        return "DELETE";
    }
}
