/*
 * Specializes BaseNetBean with UidBean as its type argument, a serializable holder of one long
 * uid.
 */
package com.dorsara.mobile.netmodel;

import com.dorsara.assistlib.common.NoProguard;

import java.io.Serializable;

public class BaseError1078Bean extends BaseNetBean<BaseError1078Bean.UidBean> {

    public static class UidBean implements NoProguard, Serializable {
        public long uid;
    }

}
