/*
 * Chains views behind an empty head node and reveals them one after another. createlink must run
 * before startAnim, because with no chain startAnim does nothing. Each view is made visible and
 * starts the shared animation, and the next view starts 1000 ms later.
 */
package com.kk.poem.bean;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.kk.poem.R;

public class Linklist {
	class LNode {
		private View data;
		private LNode next;

		LNode() {
		}

		public View getData() {
			return this.data;
		}

		public LNode getNext() {
			return this.next;
		}

		public void setData(View data) {
			this.data = data;
		}

		public void setNext(LNode next) {
			this.next = next;
		}
	}

	/**
	 * Sentinel head node whose data stays null; the first view is head.getNext().
	 */
	public LNode head;

	// Shows the node's view, then animates the following node one second later
	final void doAnim(final Animation was, LNode node) {
		View view = node.getData();
		// 0 is View.VISIBLE, so views hidden beforehand appear as their animation starts.
		view.setVisibility(0);
		view.startAnimation(was);
		final LNode next = node.getNext();
		if (next != null) {
			// Posting the delay on the current view keeps each step on that view's handler.
			view.postDelayed(new Runnable() {
				public void run() {
					doAnim(was, next);
				}
			}, 1000);
		}
	}

	/**
	 * Rebuilds the chain from scratch each call; with no views the head has no next node.
	 */
	public void createlink(View... views) {
		this.head = new LNode();
		LNode node = this.head;
		for (int i = 0; i < views.length; i++) {
			LNode s = new LNode();
			s.setData(views[i]);
			node.setNext(s);
			s.setNext(null);
			node = s;
		}
	}

	public void startAnim(Context context) {
		if (!(this.head == null || this.head.getNext() == null)) {
			doAnim(AnimationUtils.loadAnimation(context, R.anim.splash_text), this.head.getNext());
		}
	}
}
