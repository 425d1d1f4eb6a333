// Stands in for the SIP SDK (org.welrivel): what the SDK needs from the Application.
package org.welrivel.sdk;

import android.content.ContentProvider;

public interface AbtoApplicationInterface {
    AbtoPhone getAbtoPhone();

    ContentProvider getContentProvider();
}
