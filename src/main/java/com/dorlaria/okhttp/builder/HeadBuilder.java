/*
 * Builds a HEAD call by passing the inherited GET builder's url, tag, params and headers to
 * OtherRequest.
 */
package com.dorlaria.okhttp.builder;

import com.dorlaria.okhttp.request.OtherRequest;
import com.dorlaria.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers).build();
    }
}
