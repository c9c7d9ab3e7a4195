/*
 * EGL config chooser for GLSurfaceView. It asks for ES 2.0 renderable configs with at least 8 bits
 * per colour channel, a 16-bit depth buffer and an 8-bit stencil buffer, then prefers one whose
 * colour sizes are exactly 8888.
 */
package com.qualalia.mapsdk.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 选择 OpenGL ES 2.0 的 RGBA8888 配置（含深度、模板缓冲）
 */
public class glConfig implements GLSurfaceView.EGLConfigChooser {

	/**
	 * Value of the ES 2.0 renderable-type bit, which EGL10 itself does not define.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private static final int[] ATTRIBS = {
			EGL10.EGL_RED_SIZE, 8,
			EGL10.EGL_GREEN_SIZE, 8,
			EGL10.EGL_BLUE_SIZE, 8,
			EGL10.EGL_ALPHA_SIZE, 8,
			EGL10.EGL_DEPTH_SIZE, 16,
			EGL10.EGL_STENCIL_SIZE, 8,
			EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			EGL10.EGL_NONE };

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num = new int[1];
		// The first query passes a null array and only counts matches. A failed query or a zero
		// count throws rather than returning null.
		if (!egl.eglChooseConfig(display, ATTRIBS, null, 0, num) || num[0] <= 0) {
			throw new IllegalArgumentException("No ES2 RGBA8888 config");
		}
		EGLConfig[] configs = new EGLConfig[num[0]];
		// The second query fills an array sized by that count.
		egl.eglChooseConfig(display, ATTRIBS, configs, num[0], num);
		// 取颜色位数正好为 8888 的第一个，没有时取第一个满足下限的
		for (EGLConfig config : configs) {
			if (value(egl, display, config, EGL10.EGL_RED_SIZE) == 8
					&& value(egl, display, config, EGL10.EGL_GREEN_SIZE) == 8
					&& value(egl, display, config, EGL10.EGL_BLUE_SIZE) == 8
					&& value(egl, display, config, EGL10.EGL_ALPHA_SIZE) == 8) {
				return config;
			}
		}
		return configs[0];
	}

	private int value(EGL10 egl, EGLDisplay display, EGLConfig config, int attr) {
		int[] v = new int[1];
		// An attribute that cannot be read counts as 0, so that config is never taken as the exact
		// 8888 match.
		return egl.eglGetConfigAttrib(display, config, attr, v) ? v[0] : 0;
	}
}
