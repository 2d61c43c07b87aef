package org.welrivel.sdk;

import android.app.Application;
import android.content.ContentProvider;

import org.welrivel.api.SipManager;

/**
 * Stands in for the VoIP SDK's application class: when the app starts it sets the content
 * authority, opens the SDK's database and makes the one AbtoPhone.
 */
public class AbtoApplication extends Application {
    private SdkProvider provider;
    private AbtoPhone abtoPhone;

    @Override
    public void onCreate() {
        super.onCreate();
        SipManager.initializeSipManagerAuthority(this);
        provider = new SdkProvider();
        provider.attachInfo(this, null);
        abtoPhone = new AbtoPhone(this, provider);
    }

    public AbtoPhone getAbtoPhone() {
        return abtoPhone;
    }

    /**
     * The provider over the SDK's call logs and messages, to be queried directly.
     */
    public ContentProvider getContentProvider() {
        return provider;
    }
}
