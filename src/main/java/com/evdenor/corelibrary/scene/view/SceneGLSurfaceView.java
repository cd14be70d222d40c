/*
 * Renders a scene with OpenGL ES 2.0 and is its own renderer. prepareRendering stores the scene
 * and buffer choices and then installs the renderer. On the OpenGL thread, onSurfaceCreated
 * collects and prepares the scene's graphics, onSurfaceChanged gives them projection settings for
 * the new size, and onDrawFrame clears and draws the scene. Each of these steps holds the scene's
 * monitor while it uses the scene or its graphics. When a receiver wants a frame and a capture
 * buffer exists, the scene is drawn again into that buffer and its pixels are passed on.
 */
package com.evdenor.corelibrary.scene.view;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.evdenor.corelibrary.common.InitializationListener;
import com.evdenor.corelibrary.scene.ProjectionSettings;
import com.evdenor.corelibrary.scene.SceneNode;
import com.evdenor.corelibrary.scene.ViewportListener;
import com.evdenor.corelibrary.scene.mesh.VertexSource;
import com.evdenor.corelibrary.scene.render.FrameBufferSource;
import com.evdenor.corelibrary.scene.render.Renderable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2.0 view that renders a scene and is its own renderer.
 */
public class SceneGLSurfaceView extends GLSurfaceView implements SceneSurface, GLSurfaceView.Renderer {

    /**
     * Graphics of the scene, collected when the surface is created.
     */
    private final HashSet<Renderable<? extends VertexSource>> graphics = new HashSet<>();
    private SceneNode scene;
    private float[] clearColor;
    private int clearMask;
    private boolean perspective;
    private float nearPlane;
    private float farPlane;
    private FrameBufferSource captureBuffer;
    private InitializationListener<SceneSurface> initializationListener;
    private ViewportListener viewportListener;
    /**
     * Volatile because onDrawFrame reads it on the OpenGL thread, while the setter may run on
     * another thread.
     */
    private volatile RenderedFrameReceiver frameReceiver;
    /**
     * Size from the last onSurfaceChanged, 0 before it. It is used to restore the viewport after a
     * capture and to tell the listener whether the size changed.
     */
    private int viewWidth;
    private int viewHeight;

    public SceneGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    @Override
    public void setInitializationListener(InitializationListener<SceneSurface> listener) {
        this.initializationListener = listener;
    }

    @Override
    public void setProjectionParametersChangeListener(ViewportListener listener) {
        this.viewportListener = listener;
    }

    @Override
    public void setRenderedFrameReceiver(RenderedFrameReceiver receiver) {
        this.frameReceiver = receiver;
    }

    @Override
    public void prepareRendering(SceneNode scene, float[] clearColor, boolean perspective, boolean stencil,
                                 boolean depth, float nearPlane, float farPlane) {
        prepareRendering(scene, clearColor, perspective, stencil, depth, nearPlane, farPlane, null);
    }

    @Override
    public void prepareRendering(SceneNode scene, float[] clearColor, boolean perspective, boolean stencil,
                                 boolean depth, float nearPlane, float farPlane,
                                 FrameBufferSource captureBuffer) {
        this.scene = scene;
        this.clearColor = clearColor;
        this.perspective = perspective;
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
        this.captureBuffer = captureBuffer;
        // The colour buffer is always cleared; depth and stencil are cleared only when asked for,
        // matching the buffers the config below requests.
        clearMask = GLES20.GL_COLOR_BUFFER_BIT
                | (depth ? GLES20.GL_DEPTH_BUFFER_BIT : 0)
                | (stencil ? GLES20.GL_STENCIL_BUFFER_BIT : 0);

        // Requests 8 bits per colour channel, plus a 16-bit depth buffer and an 8-bit stencil
        // buffer only when used. GLSurfaceView needs this before setRenderer, and setRenderer
        // works only once per view.
        setEGLConfigChooser(8, 8, 8, 8, depth ? 16 : 0, stencil ? 8 : 0);
        setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The listener comes first: it reads the device limits that preparing textures checks.
        if (initializationListener != null) {
            initializationListener.onInitialized(this);
        }
        if ((clearMask & GLES20.GL_DEPTH_BUFFER_BIT) != 0) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        }
        // prepareRendering must have run first: scene is null before it, and synchronizing on null
        // throws.
        synchronized (scene) {
            graphics.clear();
            scene.collectGraphics(graphics);
            for (Renderable<? extends VertexSource> graphic : graphics) {
                graphic.prepare();
            }
            if (captureBuffer != null) {
                captureBuffer.createFramebuffer();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        boolean sizeChanged = width != viewWidth || height != viewHeight;
        viewWidth = width;
        viewHeight = height;

        // The frustum is symmetric, as computeProjection and computeUnprojection flip y around 0.
        // Its height spans -1 to 1, or half the near distance each way in perspective; its width
        // follows the aspect.
        ProjectionSettings settings = new ProjectionSettings(nearPlane, farPlane);
        settings.referenceWidth = width;
        settings.referenceHeight = height;
        // Example at 800x400: orthographic gives top 1, bottom -1, right 2, left -2; perspective
        // with nearPlane 2 gives top 1 and right 2 as well.
        settings.top = perspective ? nearPlane * 0.5f : 1f;
        settings.bottom = -settings.top;
        settings.right = settings.top * width / height;
        settings.left = -settings.right;
        synchronized (scene) {
            for (Renderable<? extends VertexSource> graphic : graphics) {
                graphic.setProjection(settings);
            }
        }
        if (viewportListener != null) {
            viewportListener.onViewportChanged(settings, sizeChanged);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (scene) {
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            GLES20.glClear(clearMask);
            // The scene's per-frame step.
            scene.release();
            scene.draw(null, null);
        }
        // Read once into a local so a receiver changed on another thread can't differ between the
        // check and the call.
        RenderedFrameReceiver receiver = frameReceiver;
        if (receiver != null && captureBuffer != null && receiver.wantsFrame()) {
            receiver.onFrameRendered(captureFrame());
        }
    }

    /**
     * Draws the nodes that are renderable into the capture buffer and reads its pixels back.
     */
    private RenderedFrame captureFrame() {
        int width = captureBuffer.getWidth();
        int height = captureBuffer.getHeight();
        // A new direct buffer in native order, 4 bytes per RGBA pixel, so each frame the receiver
        // gets is its own. For example, 640x480 takes 1,228,800 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        synchronized (scene) {
            captureBuffer.bindFramebuffer();
            // The capture buffer's size may differ from the view's, so the viewport is set to it
            // here and set back afterwards for the next on-screen frame.
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClear(clearMask);
            scene.draw(null, captureBuffer);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            captureBuffer.unbindFramebuffer();
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
        }
        return new RenderedFrame(pixels, width, height);
    }
}
