/*
 * Keeps one pool of cached translate animations per context in a static map; a pool is made on
 * first request and is dropped and cleared by removeAnimationPool. Each cached animation has equal
 * from and to offsets, so with fill-after set it holds a view at a fixed y offset. Y values are
 * grouped in steps of three so nearby offsets share one object.
 */
package com.renvibex.ken_util.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.animation.TranslateAnimation;

import com.renvibex.ken_util.info.Li;

import java.util.HashMap;
import java.util.Map;

/**
 * 动画池管理类<br/>
 * 按位置缓存并重复利用动画
 * */
@Deprecated
class AnimationPool {
	private SparseArray<TranslateAnimation> animationArray = new SparseArray<>();
	private static final int ANIMATION_GAP = 3;
	private static Map<Context, AnimationPool> animationPools = new HashMap<>();// 支持多个Activity的AnimationPool并存

	private AnimationPool() {
	}

	public static AnimationPool getInstance(Context context) {
		AnimationPool instance = animationPools.get(context);
		if (instance == null) {
			instance = new AnimationPool();
			animationPools.put(context, instance);
		}
		return instance;
	}

	public TranslateAnimation getTranslateAnimation(int y) {
		// Integer division truncates: y 7 gives index 2 and offset 6, and y -4 gives index -1 and
		// offset -3.
		int index = y / ANIMATION_GAP; // 缓存间隔 ANIMATION_GAP
		TranslateAnimation animation = animationArray.get(index);
		if (animation == null) {
			Li.i("new TranslateAnimation:" + y);
			animation = new TranslateAnimation(0F, 0F, index * ANIMATION_GAP, index * ANIMATION_GAP);
			animation.setFillAfter(true);
			animationArray.put(index, animation);
		}
		return animation;
	}

	public void clearAnimation() {
		animationArray.clear();
	}

	public static void removeAnimationPool(Context context) {
		AnimationPool animationPool = animationPools.remove(context);
		if (animationPool != null) {
			animationPool.clearAnimation();
		}
	}
}
