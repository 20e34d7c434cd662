/*
 * Exposes event logging and property setting by handing each call, with its arguments unchanged,
 * to the object returned by m() on the stored aj instance; the static factory gets an a_2 from
 * aj.a(context).n().
 */
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.d_2;
import com.google.android.gms.measurement.internal.aj;

public final class a_2 {
    private final aj a;

    public static class c_2 {
    }

    public static class b_2 {
    }

    public static class a_3 {
    }

    public a_2(aj aj) {
        d_2.a(aj);
        this.a = aj;
    }

    public static a_2 a(Context context) {
        return aj.a(context).n();
    }

    public void a(String eventName) {
        this.a.m().a(eventName);
    }

    public void a(String eventName, Bundle bundle) {
        this.a.m().a(eventName, bundle);
    }

    public void a(String propertyName, String value) {
        this.a.m().a(propertyName, value);
    }
}
