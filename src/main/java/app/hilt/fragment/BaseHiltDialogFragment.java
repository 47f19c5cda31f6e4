/*
 * A dialog fragment base that does its own Hilt field injection. On attach it wraps the host
 * context in a component-aware wrapper, then injects once through FragmentComponentEntryPoint as a
 * SettlementRespiteDialog. The component manager is built lazily under a lock. getContext, the
 * layout inflater and the default view-model factory are routed through Hilt, so inflated views
 * and view models resolve from the fragment component. Members that rely on injection are ready
 * only after onAttach has run.
 */
package app.hilt.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseHiltDialogFragment extends DialogFragment implements GeneratedComponentManagerHolder {
	/**
	 * Guards the one-time creation of componentManager.
	 */
	private final Object componentLock = new Object();
	private ContextWrapper contextWrapper;
	/**
	 * Volatile so the unlocked first check in componentManager sees a fully built manager once
	 * another thread has published it.
	 */
	private volatile FragmentComponentManager componentManager;
	private boolean disableFragmentGetContext;
	/**
	 * Both onAttach overloads call injectFragment, and this flag keeps the injection to a single
	 * pass.
	 */
	private boolean injected = false;

	BaseHiltDialogFragment() {
	}

	private void initContextWrapper() {
		// The wrapper and the flag are computed on the first attach and reused afterwards, even if
		// the host context later changes.
		if (this.contextWrapper == null) {
			this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
			this.disableFragmentGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}

	}

	@Override
	public final FragmentComponentManager componentManager() {
		if (this.componentManager == null) {
			Object lock = this.componentLock;
			synchronized (lock) {
				if (this.componentManager == null) {
					this.componentManager = this.createComponentManager();
				}
			}
		}

		return this.componentManager;
	}

	/**
	 * Overridable hook, called at most once from componentManager's locked block.
	 */
	protected FragmentComponentManager createComponentManager() {
		return new FragmentComponentManager(this);
	}

	protected void injectFragment() {
		if (!this.injected) {
			this.injected = true;
			((FragmentComponentEntryPoint) this.generatedComponent()).inject((SettlementRespiteDialog) UnsafeCasts.unsafeCast(this));
		}

	}

	@Override
	public final Object generatedComponent() {
		return this.componentManager().generatedComponent();
	}

	@Override
	public Context getContext() {
		// Returns null once the fragment has no host context, matching the platform contract.
		// Before the first initContextWrapper the flag is still false, so a detached fragment also
		// returns null then.
		if (super.getContext() == null && !this.disableFragmentGetContext) {
			return null;
		} else {
			this.initContextWrapper();
			return this.contextWrapper;
		}
	}

	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		// Hilt's factory serves Hilt-bound view models and hands all others to the default factory
		// passed in.
		return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
	}

	@CallSuper
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.initContextWrapper();
		this.injectFragment();
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle bundle) {
		LayoutInflater inflater = super.onGetLayoutInflater(bundle);
		// Cloning the inflater onto a Hilt wrapper lets views inflated by this dialog reach the
		// fragment component through their context.
		return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
	}

	@CallSuper
	@MainThread
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ContextWrapper wrapper = this.contextWrapper;
		// The first attach passes because no wrapper exists yet. A later attach to a different
		// activity fails here instead of reusing a wrapper bound to the old one.
		Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		this.initContextWrapper();
		this.injectFragment();
	}
}
