package com.evdenor.effects.activity;

import android.graphics.Rect;
import android.util.Pair;

import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.SceneButtonFactory;
import com.evdenor.corelibrary.scene.element.AutoRotatingScene;
import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;
import com.evdenor.corelibrary.scene.render.BitmapTexture2;
import com.evdenor.corelibrary.scene.render.SceneShaderProgram;
import com.evdenor.corelibrary.scene.render.TextureRegion;
import com.evdenor.corelibrary.scene.render.TexturedDrawable;
import com.evdenor.effects.wheel.ColorWheelScene;

import java.util.Locale;

/**
 * Utility class for resource texture management.
 */
public abstract class SceneTextureFactory extends SceneButtonFactory {
    /**
     * Initializes the SceneTextureFactory class.
     *
     * @param dataProvider shared instance of resource provider
     * @param ads ads manager
     * @param deviceInfo shared instance of device info
     */
    public SceneTextureFactory(ResourceProvider dataProvider, AdManager ads, DeviceInfo deviceInfo) {
        // Unlike the presenters' dependencies, ads is stored without a null check.
        super(dataProvider, deviceInfo);

        this.ads = ads;
    }

    /**
     * Creates a new loading indicator scene node.
     *
     * @param texturePrototype texture prototype with texture rectangles
     * @param textureIdentifier texture identifier with resource IDs
     * @param textureInfo texture information
     * @param textureDimensions pair with width and height of the bitmap texture
     * @param textureProgram texture shader program
     * @param localId local scene node id
     * @return new scene node
     */
    protected ColorWheelScene createLoadingIndicatorPrototype(TexturePrototype texturePrototype,
                                                              TextureIdentifier textureIdentifier,
                                                              BitmapTexture2 textureInfo,
                                                              Pair<Integer, Integer> textureDimensions,
                                                              SceneShaderProgram textureProgram, int localId) {
        // The rectangle is chosen by textureIdentifier.textureIndex. If the prototype has no entry
        // for that index, this throws IllegalArgumentException instead of building a node with no
        // texture coordinates.
        Rect textureRect = texturePrototype.getRectangle(textureIdentifier.textureIndex);
        if (textureRect == null) {
            throw new IllegalArgumentException(String.format(Locale.US, "loadingIndicatorTexturePrototype does not contain " +
                    "texture rectangle for density '%d'.", textureIdentifier.textureIndex));
        }

        // Rect right and bottom are treated as inclusive pixel indices, so +1 puts the upper bound
        // at the far edge of the last pixel. The float cast avoids integer division, which would
        // give 0. Example: left 0 and right 63 in a 256-wide bitmap give u from 0 to 64/256 =
        // 0.25.
        TextureRegion buttonTextureRegion = new TextureRegion(textureInfo,
                this.densityScaledSize(texturePrototype.width),
                this.densityScaledSize(texturePrototype.height),
                textureRect.left / (float)textureDimensions.first,
                (textureRect.right + 1) / (float)textureDimensions.first,
                textureRect.top / (float)textureDimensions.second,
                (textureRect.bottom + 1) / (float)textureDimensions.second
        );

        TexturedDrawable buttonDrawable = new TexturedDrawable(buttonTextureRegion, textureProgram);
        // The V bounds are passed max first, then min, the reverse of the U order, so the
        // texture's vertical axis is flipped on the mesh.
        GradientGridMesh buttonMesh = new GradientGridMesh(2, 2, buttonTextureRegion.getLeft(),
                buttonTextureRegion.getRight(), buttonTextureRegion.getTop(), buttonTextureRegion.getBottom());

        ColorWheelScene loadingIndicatorScene = new ColorWheelScene(localId);
        loadingIndicatorScene.setGraphics(buttonDrawable);
        loadingIndicatorScene.setGeometry(buttonMesh);
        // The indicator starts hidden; a caller has to make it visible when loading begins.
        loadingIndicatorScene.setVisible(false);
        return loadingIndicatorScene;
    }

    /**
     * Creates a new ui image scene node.
     *
     * @param texturePrototype texture prototype with texture rectangles
     * @param textureIdentifier texture identifier with resource IDs
     * @param textureInfo texture information
     * @param textureDimensions pair with width and height of the bitmap texture
     * @param textureProgram texture shader program
     * @param localId local scene node id
     * @return new scene node
     */
    protected AutoRotatingScene createUiImagePrototype(TexturePrototype texturePrototype,
                                                   TextureIdentifier textureIdentifier, BitmapTexture2 textureInfo,
                                                   Pair<Integer, Integer> textureDimensions, SceneShaderProgram textureProgram, int localId) {
        // Same rule as the loading indicator: a missing rectangle for this index throws
        // IllegalArgumentException.
        Rect textureRect = texturePrototype.getRectangle(textureIdentifier.textureIndex);
        if (textureRect == null) {
            throw new IllegalArgumentException(String.format(Locale.US, "UI image texture prototype does not contain " +
                    "texture rectangle for density '%d'.", textureIdentifier.textureIndex));
        }

        // Same inclusive-edge mapping as the loading indicator: +1 on right and bottom, then
        // divide by the bitmap size as a float.
        TextureRegion buttonTextureRegion = new TextureRegion(textureInfo,
                this.densityScaledSize(texturePrototype.width),
                this.densityScaledSize(texturePrototype.height),
                textureRect.left / (float)textureDimensions.first,
                (textureRect.right + 1) / (float)textureDimensions.first,
                textureRect.top / (float)textureDimensions.second,
                (textureRect.bottom + 1) / (float)textureDimensions.second
        );

        TexturedDrawable buttonDrawable = new TexturedDrawable(buttonTextureRegion, textureProgram);
        GradientGridMesh buttonMesh = new GradientGridMesh(2, 2, buttonTextureRegion.getLeft(),
                buttonTextureRegion.getRight(), buttonTextureRegion.getTop(), buttonTextureRegion.getBottom());

        // Unlike the loading indicator, this node is left visible.
        AutoRotatingScene buttonScene = new AutoRotatingScene(localId, false);
        buttonScene.setGraphics(buttonDrawable);
        buttonScene.setGeometry(buttonMesh);
        return buttonScene;
    }

    /**
     * Ads manager.
     */
    protected final AdManager ads;
}
