// Stand-in for the WeChat SDK's request base; toString lists the request's fields for the log.
package com.tencent.mm.opensdk.modelbase;

import java.lang.reflect.Field;

public abstract class BaseReq {
    public String transaction;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        for (Field f : getClass().getFields()) {
            try {
                sb.append(' ').append(f.getName()).append('=').append(f.get(this));
            } catch (IllegalAccessException e) {
                sb.append(' ').append(f.getName());
            }
        }
        return sb.toString();
    }
}
