// Stand-in for androidx.viewbinding, which no registry here serves and powerspinner calls.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
