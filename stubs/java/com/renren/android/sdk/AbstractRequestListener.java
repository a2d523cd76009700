/* Stand-in for the Renren SDK's request callback. */
package com.renren.android.sdk;

public abstract class AbstractRequestListener<T> {
	public abstract void onComplete(T bean);

	public abstract void onRenrenError(RenrenError renrenError);

	public abstract void onFault(Throwable fault);
}
