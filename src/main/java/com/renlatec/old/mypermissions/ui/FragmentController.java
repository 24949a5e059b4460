package com.renlatec.old.mypermissions.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renlatec.old.mypermissions.consts.AnimationType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds, replaces and removes fragments of one FragmentManager. A fragment's tag is its class's
 * simple name unless one is given; the same tag names its back-stack entry.
 */
public final class FragmentController {

	private final FragmentManager fragmentManager;

	private boolean enabled = true;

	public FragmentController(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public final FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public final boolean isEnabled() {
		return enabled && !fragmentManager.isDestroyed();
	}

	private static String tagOf(Fragment fragment) {
		return fragment.getClass().getSimpleName();
	}

	private static void setAnimation(FragmentTransaction transaction, AnimationType animationType) {
		if (animationType == null) {
			return;
		}
		switch (animationType) {
			case FADE:
			case OPEN:
			case CLOSE:
				transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case LEFT_TRANSITION:
			case SLIDE_TOP_DOWN:
			case FLIP:
				transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
		}
	}

	private void commit(FragmentTransaction transaction) {
		if (fragmentManager.isStateSaved()) {
			transaction.commitAllowingStateLoss();
		} else {
			transaction.commit();
		}
	}

	public final void replaceFragment(Fragment fragment, int containerId, boolean addToBackStack, AnimationType animationType) {
		replaceFragment(fragment, containerId, tagOf(fragment), addToBackStack, animationType);
	}

	public final void replaceFragment(Fragment fragment, int containerId, String tag, boolean addToBackStack, AnimationType animationType) {
		if (!isEnabled()) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		setAnimation(transaction, animationType);
		transaction.replace(containerId, fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		commit(transaction);
	}

	public final void addFragment(Fragment fragment, int containerId, boolean addToBackStack, AnimationType animationType) {
		if (!isEnabled()) {
			return;
		}
		String tag = tagOf(fragment);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		setAnimation(transaction, animationType);
		transaction.add(containerId, fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		commit(transaction);
	}

	/**
	 * Adds a fragment with no view container (a headless or dialog fragment).
	 */
	public final void addFragment(Fragment fragment, boolean addToBackStack) {
		if (!isEnabled()) {
			return;
		}
		String tag = tagOf(fragment);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		commit(transaction);
	}

	public final void removeFragment(Fragment fragment) {
		removeFragment(fragment, null);
	}

	public final void removeFragment(Fragment fragment, AnimationType animationType) {
		if (!isEnabled() || fragment == null || !fragment.isAdded()) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		setAnimation(transaction, animationType);
		transaction.remove(fragment);
		commit(transaction);
	}

	public final void removeLastFragment() {
		if (!isEnabled()) {
			return;
		}
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
			return;
		}
		List<Fragment> fragments = getListOfVisibleFragments();
		if (!fragments.isEmpty()) {
			removeFragment(fragments.get(fragments.size() - 1));
		}
	}

	public final void removeAllFragments() {
		if (!isEnabled()) {
			return;
		}
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (Fragment fragment : fragmentManager.getFragments()) {
			// the fragments that the layout declares (the side menu) stay for the screen's life
			if (fragment != null && !fragment.isInLayout()) {
				transaction.remove(fragment);
			}
		}
		commit(transaction);
	}

	public final Fragment findFragmentByTag(String tag) {
		return fragmentManager.findFragmentByTag(tag);
	}

	public final void dismissUpToFragmentByTag(Class<? extends Fragment> fragmentType) {
		dismissUpToFragmentByTag(fragmentType.getSimpleName());
	}

	/**
	 * Pops the back stack down to and including the entry of the given tag.
	 */
	public final void dismissUpToFragmentByTag(String tag) {
		if (!isEnabled()) {
			return;
		}
		fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Pops the back stack down to the entry of the given tag, keeping that entry.
	 */
	public final void dismissUpToFragmentByTagExclusive(String tag) {
		if (!isEnabled()) {
			return;
		}
		fragmentManager.popBackStack(tag, 0);
	}

	public final void hideFragment(Fragment fragment) {
		if (!isEnabled()) {
			return;
		}
		commit(fragmentManager.beginTransaction().hide(fragment));
	}

	public final void showFragment(Fragment fragment) {
		if (!isEnabled()) {
			return;
		}
		commit(fragmentManager.beginTransaction().show(fragment));
	}

	public final List<Fragment> getListOfVisibleFragments() {
		ArrayList<Fragment> visible = new ArrayList<>();
		for (Fragment fragment : fragmentManager.getFragments()) {
			if (fragment != null && fragment.isAdded() && !fragment.isHidden()) {
				visible.add(fragment);
			}
		}
		return visible;
	}

	public final String getListOfVisibleFragmentsAsString() {
		StringBuilder sb = new StringBuilder();
		for (Fragment fragment : getListOfVisibleFragments()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(fragment.getTag() != null ? fragment.getTag() : tagOf(fragment));
		}
		return sb.toString();
	}
}
