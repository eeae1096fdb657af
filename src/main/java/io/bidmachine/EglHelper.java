package io.bidmachine;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public final class EglHelper {

  public String tag;
  public String label;
  public final HardwareInfoStorage adParams;

  public EglHelper(HardwareInfoStorage adParams) {
    this.adParams = adParams;
  }

  /**
   * Releases the EGL resources for a display. A null display makes it a no-op. The display is
   * first unbound from the current thread so the surface and context are no longer current when
   * destroyed, and it is terminated last. Either a null surface or a null context is skipped.
   */
  public static void destroyEgl(EGLDisplay display, EGLSurface surface, EGLContext context) {
    if (display != null) {
      EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
      if (surface != null) {
        EGL14.eglDestroySurface(display, surface);
      }
      if (context != null) {
        EGL14.eglDestroyContext(display, context);
      }
      EGL14.eglTerminate(display);
    }
  }
}
