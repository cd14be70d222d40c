/*
 * Builds a fresh setup scene on each createScene call. It creates a texture shader and a
 * vertex-colour shader and picks a sprite map for the loading indicator. It builds the crop
 * overlay from colour meshes and wraps both in a SetupUiModel, which becomes a child of a new
 * SetupScene. The same shader list is handed to the UI model's blend group and to the scene's
 * composite renderer. Between calls only the constant sprite variants and frame sprite description
 * are kept; the shader, texture choice and indicator prototype helpers come from
 * SceneTextureFactory.
 */
package com.evdenor.effects.activity.setup.scene;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Pair;
import android.util.SparseArray;

import com.effects.editro.R;
import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.SceneButtonFactory;
import com.evdenor.corelibrary.scene.element.gl.TexturedBlendGroup;
import com.evdenor.corelibrary.scene.mesh.CircleMesh;
import com.evdenor.corelibrary.scene.mesh.GridMesh;
import com.evdenor.corelibrary.scene.overlay.CropOverlay;
import com.evdenor.corelibrary.scene.overlay.OverlayDrawable;
import com.evdenor.corelibrary.scene.render.BitmapTexture2;
import com.evdenor.corelibrary.scene.render.BlendEffect;
import com.evdenor.corelibrary.scene.render.ColorShader2;
import com.evdenor.corelibrary.scene.render.CompositeRenderer;
import com.evdenor.corelibrary.scene.render.PositionColorRenderer;
import com.evdenor.corelibrary.scene.render.PositionTextureRenderer;
import com.evdenor.corelibrary.scene.render.SceneShaderProgram;
import com.evdenor.effects.activity.SceneTextureFactory;
import com.evdenor.effects.wheel.ColorWheelScene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scene builder that constructs the model and renderer objects of the setup scene.
 */
public class SetupSceneBuilder extends SceneTextureFactory implements SetupSceneProvider {

    /**
     * The photo view's sprite maps, which hold the loading frame.
     */
    private final ArrayList<SceneButtonFactory.TextureIdentifier> bitmapVariants = new ArrayList<SceneButtonFactory.TextureIdentifier>() {{
        // Each variant pairs a drawable with a density in dpi and a scale. 160 and 320 are the
        // standard mdpi and xhdpi densities, at scale 1 and 2; selectClosestTexture chooses among
        // these two.
        add(new SceneButtonFactory.TextureIdentifier(R.drawable.photo_view_mdpi, 160, 1f));
        add(new SceneButtonFactory.TextureIdentifier(R.drawable.photo_view_xdpi, 320, 2f));
    }};

    /**
     * Description of the loading frame sprite.
     */
    private final SceneButtonFactory.TexturePrototype frameSprite = new SceneButtonFactory.TexturePrototype(
            57,
            57,
            new SparseArray<Rect>() {{
                // Source rectangles use the same density keys as bitmapVariants. The 320 entry is
                // the 160 one doubled, from 56 to 112, which matches the 2f scale of that variant.
                put(160, new Rect(0, 0, 56, 56));
                put(320, new Rect(0, 0, 112, 112));
            }});

    // Crop frame colours: the frame and its handles, the thirds grid, and the shade outside the crop.
    private static final float[] CROP_FRAME_COLOR = {1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * The thirds grid is white at half the frame's opacity. The shade is black at alpha 0.6.
     */
    private static final float[] CROP_GRID_COLOR = {1.0f, 1.0f, 1.0f, 0.5f};
    private static final float[] CROP_SHADE_COLOR = {0.0f, 0.0f, 0.0f, 0.6f};

    /**
     * Holds no fields of its own; the dataProvider and deviceInfo used in createScene are the ones
     * the superclass keeps.
     */
    public SetupSceneBuilder(ResourceProvider dataProvider, AdManager adManager, DeviceInfo deviceInfo) {
        super(dataProvider, adManager, deviceInfo);
    }

    @Override
    public SetupScene createScene() {
        // Create shader programs.
        SceneShaderProgram textureShader = createDefaultShaderProgram();
        ColorShader2 vertexColorShader = createVertexColorShaderProgram();
        // The two programs go into one list, in this order, shared by the UI model's
        // TexturedBlendGroup and the scene's CompositeRenderer.
        List<SceneShaderProgram> shaders = Arrays.asList(textureShader, vertexColorShader);

        // Loading indicator from the sprite map for the device density.
        SceneButtonFactory.TextureIdentifier textureIdentifier = selectClosestTexture(bitmapVariants);
        BitmapTexture2 spriteTexture = new BitmapTexture2(textureIdentifier.textureKey, dataProvider, deviceInfo);
        // The size of the chosen sprite map is looked up on its own. A null result aborts scene
        // creation with a RuntimeException naming the resource key, after the texture object has
        // already been made.
        Pair<Integer, Integer> spriteMapDimensions = dataProvider.getSize(textureIdentifier.textureKey);
        if (spriteMapDimensions == null) {
            throw new RuntimeException("Unable to retrieve bitmap resource '" + textureIdentifier.textureKey + "'.");
        }
        ColorWheelScene loadingIndicator = createLoadingIndicatorPrototype(
                frameSprite,
                textureIdentifier,
                spriteTexture,
                spriteMapDimensions,
                textureShader,
                1
        );
        // Rotation is switched on once, here; SetupUiModel afterwards only changes the indicator's
        // visibility.
        loadingIndicator.setRotating(true);

        // Crop frame.
        CropOverlay cropOverlay = new CropOverlay(
                2,
                new CircleMesh(24, CROP_FRAME_COLOR),
                new GridMesh(2, 2, CROP_FRAME_COLOR),
                new GridMesh(2, 2, CROP_GRID_COLOR),
                new GridMesh(2, 2, CROP_SHADE_COLOR),
                new PositionColorRenderer(vertexColorShader),
                new PositionTextureRenderer(vertexColorShader),
                deviceInfo
        );
        cropOverlay.setGraphics(new OverlayDrawable(vertexColorShader));

        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA gives result = src + dst × (1 − srcAlpha), the usual
        // mode for premultiplied-alpha colours. For example, a source with alpha 0.5 keeps half of
        // what lies below it.
        SetupUiModel uiModel = new SetupUiModel(
                deviceInfo,
                new BlendEffect(false, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA),
                loadingIndicator,
                cropOverlay,
                textureShader
        );
        // The sprite texture made above is shared: the indicator received it directly, and the UI
        // model's blend group receives it here.
        uiModel.setGraphics(new TexturedBlendGroup(shaders, spriteTexture, false));

        SetupScene scene = new SetupScene(uiModel);
        // The scene's renderer gets the same two shaders. A new scene, UI model and overlay are
        // built on every call, and nothing is reused from earlier ones.
        scene.setGraphics(new CompositeRenderer(shaders, true));
        return scene;
    }
}
