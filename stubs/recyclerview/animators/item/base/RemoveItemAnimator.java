// Stand-in for the item animator package recyclerview.animators.item.base, which no registry
// serves; removed rows fade out over the remove duration, the work of the support library's
// DefaultItemAnimator, which this hands on to.
package recyclerview.animators.item.base;

import android.support.v7.widget.DefaultItemAnimator;

public class RemoveItemAnimator extends DefaultItemAnimator {
}
