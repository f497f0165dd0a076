package com.renvibex.ken_util.view;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 描述：动画工具类
 */
public class AnimationUtil {
	
	/**
	 * 创建一个X轴移动动画
	 * @param fromXValue: [0,1]代表从原始位置移到自身距离,>1 代表从原始位置移到自身距离的 n 倍位置
	 * @param toXValue: [0,1]代表从原始位置移到自身距离,>1 代表从原始位置移到自身距离的 n 倍位置
	 * @return
	 */
	public static TranslateAnimation createTranslateAnimationX(float fromXValue, float toXValue){
		// Y stays at 0, so only the horizontal position changes.
		return createTranslateAnimation(fromXValue, toXValue, 0, 0);
	}
	
	/**
	 * 创建一个移动动画,根据相对自身距离
	 * @param fromXValue: [0,1]代表从原始位置移到自身距离,>1 代表从原始位置移到自身距离的 n 倍位置
	 * @param toXValue: [0,1]代表从原始位置移到自身距离,>1 代表从原始位置移到自身距离的 n 倍位置
	 * @param fromYValue: [0,1]代表从原始位置移到自身距离,>1 代表从原始位置移到自身距离的 n 倍位置
	 * @param toYValue: [0,1]代表从原始位置移到自身距离,>1 代表从原始位置移到自身距离的 n 倍位置
	 * @return
	 */
	public static TranslateAnimation createTranslateAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue){
		// All four values are fractions of the view's own size, so fromX 0 to toX 1 slides the
		// view right by its full width.
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue, 
				Animation.RELATIVE_TO_SELF, toXValue, 
				Animation.RELATIVE_TO_SELF, fromYValue, 
				Animation.RELATIVE_TO_SELF, toYValue);
	}
	
}
