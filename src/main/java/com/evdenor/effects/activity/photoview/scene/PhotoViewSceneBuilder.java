/*
 * Builds the renderable photo view scene. createScene checks its two callbacks and makes four
 * shader programs, then has buildScene assemble the UI panels. It then wires a jelly surface whose
 * single mesh is drawn both as a wireframe and into an export frame buffer, and wraps surface and
 * UI in a ThrottledFrameScene drawn through a composite of all four programs. buildScene loads one
 * sprite sheet chosen from bitmapVariants and cuts every frame, badge and button from it, using
 * the rectangle prototypes held in fields and keyed by DPI. The loading, error, jelly, pattern and
 * GIF panels share that sheet through one TexturedBlendGroup and one BlendEffect.
 */
package com.evdenor.effects.activity.photoview.scene;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Pair;
import android.util.SparseArray;

import com.effects.editro.R;
import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.adconfig.AdConfiguration;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.promo.PromoFilter;
import com.evdenor.corelibrary.promo.PromoProvider;
import com.evdenor.corelibrary.promo.PromoSpec;
import com.evdenor.corelibrary.scene.SceneButtonFactory;
import com.evdenor.corelibrary.scene.TransformableNode;
import com.evdenor.corelibrary.scene.element.AutoRotatingScene;
import com.evdenor.corelibrary.scene.element.Button2;
import com.evdenor.corelibrary.scene.element.Panel;
import com.evdenor.corelibrary.scene.element.gl.TexturedBlendGroup;
import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;
import com.evdenor.corelibrary.scene.render.BitmapTexture;
import com.evdenor.corelibrary.scene.render.BitmapTexture2;
import com.evdenor.corelibrary.scene.render.BlendEffect;
import com.evdenor.corelibrary.scene.render.ColorRenderer;
import com.evdenor.corelibrary.scene.render.ColorShader;
import com.evdenor.corelibrary.scene.render.CompositeRenderer;
import com.evdenor.corelibrary.scene.render.FrameBufferSource;
import com.evdenor.corelibrary.scene.render.FrameBufferTexture;
import com.evdenor.corelibrary.scene.render.SceneShaderProgram;
import com.evdenor.corelibrary.j.EventCounter;
import com.evdenor.corelibrary.utils.ColorUtils;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.activity.SceneTextureFactory;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.config.EffectConfig;
import com.evdenor.effects.wheel.ColorWheelScene;
import com.evdenor.jellify.jelly.FloatArrayCallback;
import com.evdenor.jellify.jelly.JellyEngine;
import com.evdenor.jellify.jelly.render.JellyExportRenderer;
import com.evdenor.jellify.jelly.render.JellyMesh;
import com.evdenor.jellify.jelly.render.JellySurfaceImpl;
import com.evdenor.jellify.jelly.render.JellyWireframeRenderer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Scene builder that constructs scene model and renderer objects for main photo view scene.
 */
public class PhotoViewSceneBuilder extends SceneTextureFactory implements PhotoViewSceneFactory {
    /**
     * Engine handed to every JellySurfaceImpl that createScene builds; the constructor rejects
     * null before storing it.
     */
    private final JellyEngine jellyMaker;

    /**
     * Promo manager.
     */
    private final PromoProvider promoManager;

    /**
     * Products manager.
     */
    private final ProductsManager productsManager;

    /**
     * Accepts promos only when the ad configuration enables inner promos.
     */
    private final PromoFilter touchFilter = new PromoFilter() {
        // The promo argument is ignored and only the configuration decides, so for a given
        // configuration this filter accepts every promo or none.
        @Override
        public boolean accepts(PromoSpec promo, AdConfiguration config) {
            // The configuration must be an EffectConfig at runtime, otherwise this cast throws
            // ClassCastException.
            return ((EffectConfig) config).isShowInnerPromo();
        }
    };

    /**
     * List of sprite map image resources along with their DPI values and scales.
     */
    private final ArrayList<SceneButtonFactory.TextureIdentifier> bitmapVariants = new ArrayList<SceneButtonFactory.TextureIdentifier>() {{
        // Mid-density sheet with scale 1; every rectangle map in the prototypes below has an entry
        // under this 160 key, and every map also needs one under the 320 key.
        add(new SceneButtonFactory.TextureIdentifier(R.drawable.photo_view_mdpi, 160, 1f));
        // High-density sheet with scale 2; its rectangles are twice the size of the 160 ones but
        // often sit at different positions, because the two sheets are laid out differently.
        add(new SceneButtonFactory.TextureIdentifier(R.drawable.photo_view_xdpi, 320, 2f));
    }};

    /**
     * Description of frame sprite.
     */
    private final SceneButtonFactory.TexturePrototype frameSprite = new SceneButtonFactory.TexturePrototype(
            57,
            57,
            new SparseArray<Rect>() {{
                // Rect right and bottom are exclusive, so this region is 56 by 56 pixels; the 320
                // entry, 0 to 112, is the same frame doubled to match the 2f scale.
                put(160, new Rect(0, 0, 56, 56));
                put(320, new Rect(0, 0, 112, 112));

            }});

    /**
     * Description of frame shadow sprite.
     */
    private final SceneButtonFactory.TexturePrototype frameShadowSprite = new SceneButtonFactory.TexturePrototype(
            57,
            57,
            new SparseArray<Rect>() {{
                // On the 160 sheet the shadow sits to the right of the frame, from x 57, but on
                // the 320 sheet it sits below it, from y 113, so 320 positions cannot be derived
                // by doubling 160 ones.
                put(160, new Rect(57, 0, 113, 56));
                put(320, new Rect(0, 113, 112, 225));

            }});

    /**
     * Description of badge sprite.
     */
    private final SceneButtonFactory.TexturePrototype badgeSprite = new SceneButtonFactory.TexturePrototype(
            49,
            49,
            new SparseArray<Rect>() {{
                // 48 by 48 at 160 and 96 by 96 at 320: the size doubles, while the position on
                // each sheet is chosen independently.
                put(160, new Rect(0, 155, 48, 203));
                put(320, new Rect(138, 388, 234, 484));

            }});

    /**
     * Description of body animation.
     */
    private final SceneButtonFactory.ButtonPrototype bodyAnimation = new SceneButtonFactory.ButtonPrototype(
            3,
            new int[]{1, 2, 3},
            2,
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                // Keys 1, 2 and 3 in both maps match the int array above, and the middle argument
                // 2 is also one of those keys, so adding a frame means adding its key to the array
                // and to both maps.
                put(1, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            // At 160 the three body frames sit side by side 49 pixels apart, at x
                            // 138, 187 and 236, each 48 pixels wide.
                            put(160, new Rect(138, 0, 186, 48));
                            put(320, new Rect(138, 0, 234, 96));
                        }}));

                put(2, new SceneButtonFactory.TexturePrototype(49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(187, 0, 235, 48));
                            put(320, new Rect(235, 0, 331, 96));
                        }}));

                put(3, new SceneButtonFactory.TexturePrototype(49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(236, 0, 284, 48));
                            put(320, new Rect(332, 0, 428, 96));
                        }}));
            }},
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                // Same keys as the first map; each rectangle is the one above moved down 49 pixels
                // at 160 (y 0 to 49) and 97 pixels at 320 (y 0 to 97).
                put(1, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(138, 49, 186, 97));
                            put(320, new Rect(138, 97, 234, 193));
                        }}));

                put(2, new SceneButtonFactory.TexturePrototype(49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(187, 49, 235, 97));
                            put(320, new Rect(235, 97, 331, 193));
                        }}));

                put(3, new SceneButtonFactory.TexturePrototype(49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(236, 49, 284, 97));
                            put(320, new Rect(332, 97, 428, 193));
                        }}));
            }}
    );

    /**
     * Description of wings animation.
     */
    private final SceneButtonFactory.ButtonPrototype wingsAnimation = new SceneButtonFactory.ButtonPrototype(
            4,
            new int[]{1, 2, 3},
            2,
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                // At 160 the wing frames continue the body row to the right, at x 285, 334 and
                // 383, while at 320 they start a new row at y 194 below the body frames.
                put(1, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(285, 0, 333, 48));
                            put(320, new Rect(138, 194, 234, 290));
                        }}));

                put(2, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(334, 0, 382, 48));
                            put(320, new Rect(235, 194, 331, 290));
                        }}));

                put(3, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(383, 0, 431, 48));
                            put(320, new Rect(332, 194, 428, 290));
                        }}));
            }},
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                // Moved down 49 pixels at 160 and 97 at 320 from the matching first-map rectangle,
                // the same offsets as the body.
                put(1, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(285, 49, 333, 97));
                            put(320, new Rect(138, 291, 234, 387));
                        }}));

                put(2, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(334, 49, 382, 97));
                            put(320, new Rect(235, 291, 331, 387));
                        }}));

                put(3, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(383, 49, 431, 97));
                            put(320, new Rect(332, 291, 428, 387));
                        }}));
            }}
    );

    /**
     * Description of tail animation.
     */
    private final SceneButtonFactory.ButtonPrototype tailAnimation = new SceneButtonFactory.ButtonPrototype(
            12,
            new int[]{0},
            0,
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                // Single-frame button: key 0 matches both the int array {0} and the middle
                // argument 0, and the second map uses the same key.
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(0, 57, 48, 105));
                            put(320, new Rect(0, 226, 96, 322));
                        }}));
            }},
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            // At 160 this rectangle lies one 49-pixel row below the first map's,
                            // at y 106 instead of 57.
                            put(160, new Rect(0, 106, 48, 154));
                            put(320, new Rect(0, 323, 96, 419));
                        }}));
            }}
    );

    /**
     * Description of eyes animation.
     */
    private final SceneButtonFactory.ButtonPrototype eyesAnimation = new SceneButtonFactory.ButtonPrototype(
            6,
            new int[]{0},
            0,
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(187, 98, 235, 146));
                            put(320, new Rect(526, 0, 622, 96));
                        }}));
            }},
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(187, 98, 235, 146));
                            put(320, new Rect(526, 0, 622, 96));
                        }}));
            }}
    );

    /**
     * Description of mouth animation.
     */
    private final SceneButtonFactory.ButtonPrototype mouthAnimation = new SceneButtonFactory.ButtonPrototype(
            7,
            new int[]{0},
            0,
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(236, 98, 284, 146));
                            put(320, new Rect(623, 0, 719, 96));
                        }}));
            }},
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(236, 98, 284, 146));
                            put(320, new Rect(623, 0, 719, 96));
                        }}));
            }}
    );

    /**
     * Description of head animation.
     */
    private final SceneButtonFactory.ButtonPrototype headAnimation = new SceneButtonFactory.ButtonPrototype(
            8,
            new int[]{0},
            0,
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(138, 147, 186, 195));
                            put(320, new Rect(429, 97, 525, 193));
                        }}));
            }},
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(138, 147, 186, 195));
                            put(320, new Rect(429, 97, 525, 193));
                        }}));
            }}
    );

    /**
     * Description of horns animation.
     */
    private final SceneButtonFactory.ButtonPrototype hornsAnimation = new SceneButtonFactory.ButtonPrototype(
            9,
            new int[]{0},
            0,
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(187, 147, 235, 195));
                            put(320, new Rect(526, 97, 622, 193));
                        }}));
            }},
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(187, 147, 235, 195));
                            put(320, new Rect(526, 97, 622, 193));
                        }}));
            }}
    );

    /**
     * Description of tail tip animation.
     */
    private final SceneButtonFactory.ButtonPrototype tailTipAnimation = new SceneButtonFactory.ButtonPrototype(
            10,
            new int[]{0},
            0,
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(236, 147, 284, 195));
                            put(320, new Rect(623, 97, 719, 193));
                        }}));
            }},
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(236, 147, 284, 195));
                            put(320, new Rect(623, 97, 719, 193));
                        }}));
            }}
    );

    /**
     * Description of arm animation.
     */
    private final SceneButtonFactory.ButtonPrototype armAnimation = new SceneButtonFactory.ButtonPrototype(
            14,
            new int[]{0},
            0,
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                // At 160 this rectangle sits at x 285, y 98, and the second map's is 49 pixels
                // lower, at y 147; at 320 the gap is 97, from y 194 to 291.
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(285, 98, 333, 146));
                            put(320, new Rect(429, 194, 525, 290));
                        }}));
            }},
            new SparseArray<SceneButtonFactory.TexturePrototype>() {{
                put(0, new SceneButtonFactory.TexturePrototype(
                        49,
                        49,
                        new SparseArray<Rect>() {{
                            put(160, new Rect(285, 147, 333, 195));
                            put(320, new Rect(429, 291, 525, 387));
                        }}));
            }}
    );

    /**
     * Description of bottom sprite.
     */
    private final SceneButtonFactory.TexturePrototype bottomSprite = new SceneButtonFactory.TexturePrototype(
            49,
            49,
            new SparseArray<Rect>() {{
                // A plain texture rather than a button prototype, so buildScene turns it into an
                // image through createUiImagePrototype.
                put(160, new Rect(138, 98, 186, 146));
                put(320, new Rect(429, 0, 525, 96));
            }});

    /**
     * Device info comes before the ad manager here, but super receives them in the opposite order,
     * so any reordering of these parameters has to keep the super call aligned.
     */
    public PhotoViewSceneBuilder(
            ResourceProvider dataManager,
            DeviceInfo settings,
            AdManager adsManager,
            JellyEngine jellyMaker,
            PromoProvider promoManager,
            ProductsManager productsManager
    ) {
        // buildScene and createScene read the inherited dataProvider and deviceInfo fields rather
        // than these parameters.
        super(dataManager, adsManager, settings);
        // All three checks run before any field is assigned, so a null argument fails construction
        // instead of surfacing later inside buildScene or createScene.
        Preconditions.checkNotNull(jellyMaker, "jellyMaker");
        Preconditions.checkNotNull(promoManager, "promoManager");
        Preconditions.checkNotNull(productsManager, "productsManager");
        this.jellyMaker = jellyMaker;
        this.promoManager = promoManager;
        this.productsManager = productsManager;
    }

    /**
     * Creates the UI model of the photo view scene: loading, jelly, error, pattern buttons and GIF export groups.
     */
    private PhotoViewUiModel buildScene(
            SceneShaderProgram colorShader,
            SceneShaderProgram colorShaderMonochrome,
            ColorShader colorShaderUniform
    ) {
        // Pick the sprite map variant for the device density.
        SceneButtonFactory.TextureIdentifier textureIdentifier = selectClosestTexture(bitmapVariants);

        // Load photo view sprite map.
        BitmapTexture2 imageViewSceneTexture = new BitmapTexture2(textureIdentifier.textureKey, dataProvider, deviceInfo);

        // Retrieve image dimensions.
        Pair<Integer, Integer> spriteMapDimensions = dataProvider.getSize(textureIdentifier.textureKey);
        // The texture object above is already constructed at this point, but no panel has been
        // built, so a missing resource aborts the whole scene with the resource key in the
        // message.
        if (spriteMapDimensions == null) {
            throw new RuntimeException("Unable to retrieve bitmap resource '" + textureIdentifier.textureKey + "'.");
        }

        // Create textured effect with blending and blend group for the texture.
        BlendEffect blendEffect = new BlendEffect(false, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // This one group holds the sprite-sheet texture and three programs, and the same instance
        // is set as graphics on all five panels below, so a change to it affects every panel.
        TexturedBlendGroup texturedBlendEffect = new TexturedBlendGroup(
                Arrays.asList(
                        colorShader,
                        colorShaderMonochrome,
                        colorShaderUniform
                ),
                imageViewSceneTexture,
                false
        );

        // Loading UI group.
        ColorWheelScene loadingIndicator = createLoadingIndicatorPrototype(
                frameSprite,
                textureIdentifier,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                1
        );
        loadingIndicator.setRotating(true);

        // Loading panel.
        LoadingUiModel loadingPanel = new LoadingUiModel(
                deviceInfo,
                blendEffect,
                loadingIndicator
        );
        // setGraphics is called after each panel is constructed, following the same pattern for
        // the error, jelly, pattern and GIF panels.
        loadingPanel.setGraphics(texturedBlendEffect);

        // Retry view group.
        AutoRotatingScene retryImage = createUiImagePrototype(
                frameShadowSprite,
                textureIdentifier,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                2
        );

        // Across this scene, the last integer given to the image and indicator helpers, the first
        // ButtonPrototype argument in the fields and the Panel argument take each value from 1 to
        // 14 once: loading 1, retry 2, body 3, wings 4, arrow 5, eyes to tail tip 6 to 10, bottom
        // 11, tail 12, save 13, arm 14.
        ErrorUiModel errorPanel = new ErrorUiModel(deviceInfo, blendEffect, retryImage);
        errorPanel.setGraphics(texturedBlendEffect);

        // Jelly UI.
        Button2 jellyBody = createButton(
                bodyAnimation,
                textureIdentifier.textureIndex,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                colorShaderMonochrome
        );

        // Every Button2 here takes the same texture index, sheet, dimensions and the colorShader
        // and colorShaderMonochrome programs; only the prototype differs, so a new button needs a
        // new prototype field and one more call like this.
        Button2 jellyWings = createButton(
                wingsAnimation,
                textureIdentifier.textureIndex,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                colorShaderMonochrome
        );

        Button2 jellyTail = createButton(
                tailAnimation,
                textureIdentifier.textureIndex,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                colorShaderMonochrome
        );

        // The arm button is always built and passed to the jelly panel, even when the check below
        // hides it.
        Button2 jellyArm = createButton(
                armAnimation,
                textureIdentifier.textureIndex,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                colorShaderMonochrome
        );
        // Hidden for ad-free users, in which case the short-circuit skips the promo lookup, or
        // when selectPromo returns null; touchFilter rejects every promo whenever the
        // configuration turns inner promos off.
        if (this.productsManager.isAdFree() || this.promoManager.selectPromo(this.touchFilter) == null) {
            jellyArm.setVisible(false);
        }

        // Save image button.
        AutoRotatingScene saveImageButton = createUiImagePrototype(
                badgeSprite,
                textureIdentifier,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                13
        );
        // The save button and the arrow panel both use depth 0.004, while the bottom pattern
        // button below uses 0.0005.
        saveImageButton.setDepth(0.004f);

        // The jelly panel receives body, wings, tail and arm in that order, then the save button;
        // swapping arguments would hand it the wrong sprites without any compile error, since the
        // four buttons share one type.
        JellyUiModel jellyPanel = new JellyUiModel(
                deviceInfo,
                blendEffect,
                jellyBody,
                jellyWings,
                jellyTail,
                jellyArm,
                saveImageButton
        );
        jellyPanel.setGraphics(texturedBlendEffect);

        // Pattern buttons UI.
        Button2 eyesPatternButton = createButton(
                eyesAnimation,
                textureIdentifier.textureIndex,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                colorShaderMonochrome
        );

        // Like the eyes button, built from a prototype whose int array and keys contain only 0.
        Button2 mouthPatternButton = createButton(
                mouthAnimation,
                textureIdentifier.textureIndex,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                colorShaderMonochrome
        );

        Button2 bodyPatternButton = createButton(
                headAnimation,
                textureIdentifier.textureIndex,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                colorShaderMonochrome
        );

        Button2 hornsPatternButton = createButton(
                hornsAnimation,
                textureIdentifier.textureIndex,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                colorShaderMonochrome
        );

        Button2 tailTipPatternButton = createButton(
                tailTipAnimation,
                textureIdentifier.textureIndex,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                colorShaderMonochrome
        );

        // Built as an image prototype rather than a Button2, in the same way as the retry and save
        // images, using the bottomSprite region.
        AutoRotatingScene bottomPatternButton = createUiImagePrototype(
                bottomSprite,
                textureIdentifier,
                imageViewSceneTexture,
                spriteMapDimensions,
                colorShader,
                11
        );
        bottomPatternButton.setDepth(0.0005f);

        // Create arrow panel.
        Panel touchMeFilterArrow = new Panel(5);
        float[] arrowPanelColor = ColorUtils.toRgba(dataProvider.getInt(R.color.photo_view_pattern_panel));
        // Overwriting index 3 fixes the panel alpha at 0.75, whatever alpha the color resource
        // holds.
        arrowPanelColor[3] = 0.75f;

        // The arrow is filled with a flat colour through the third program given to buildScene,
        // not drawn from the sprite sheet.
        touchMeFilterArrow.setGraphics(new ColorRenderer(colorShaderUniform, false, arrowPanelColor));

        // The arrow gets its own grid geometry, while the sprite-based elements above are built by
        // the factory helpers.
        touchMeFilterArrow.setGeometry(new GradientGridMesh(
                2,
                2,
                0f,
                1f,
                0f,
                1f
        ));

        // The width is a fixed 100 and is not multiplied by density, unlike the height below.
        int arrowWidth = 100;
        touchMeFilterArrow.setWidth(arrowWidth);
        // Adds 5 density-scaled units above and below the bottom button: with a height of 98 and
        // density 2 this gives 98 + 2 × 5 × 2 = 118, and the int cast drops any fraction.
        int arrowHeight = (int) (bottomPatternButton.getHeight() + deviceInfo.getDensity() * 5f * 2f);
        touchMeFilterArrow.setHeight(arrowHeight);
        touchMeFilterArrow.setDepth(0.004f);

        // Arguments run arrow first, then eyes, mouth, body, horns, tail tip and bottom; all but
        // the arrow and the bottom share types, so the order must match the constructor's
        // parameters.
        PatternButtonScene patternButtonsPanel = new PatternButtonScene(
                deviceInfo,
                blendEffect,
                touchMeFilterArrow,
                eyesPatternButton,
                mouthPatternButton,
                bodyPatternButton,
                hornsPatternButton,
                tailTipPatternButton,
                bottomPatternButton
        );
        patternButtonsPanel.setGraphics(texturedBlendEffect);

        // GIF export UI.
        GifExportUiModel gifExportUi = new GifExportUiModel(deviceInfo, blendEffect);
        // The GIF export panel is given no sprite elements here, only the shared blend effect and,
        // on this line, the shared graphics group.
        gifExportUi.setGraphics(texturedBlendEffect);

        // Return UI model.
        return new PhotoViewUiModel(
                loadingPanel,
                jellyPanel,
                errorPanel,
                patternButtonsPanel,
                gifExportUi
        );
    }

    /**
     * Every call builds new shader programs, textures, a mesh and a frame buffer, while reusing
     * the builder's prototype fields, engine and managers.
     */
    @Override
    public PhotoViewScene createScene(EventCounter fpsCounter, FloatArrayCallback jellyDataProvider) {
        // ThrottledFrameScene checks fpsCounter again, but failing here stops before any shader
        // program or texture is created.
        if (fpsCounter == null) {
            throw new IllegalArgumentException("fpsCounter cannot be null.");
        }
        if (jellyDataProvider == null) {
            throw new IllegalArgumentException("jellyDataProvider cannot be null.");
        }

        // Create shader programs.
        SceneShaderProgram colorShader = createDefaultShaderProgram();

        // Four separate programs: buildScene gets colorShader, colorShaderMonochrome and the one
        // from createUniformColorShaderProgram, while the one from
        // createTexturedUniformColorShaderProgram goes only to the wireframe renderer.
        SceneShaderProgram colorShaderMonochrome = createDisabledShaderProgram();

        ColorShader colorShaderUniform = createTexturedUniformColorShaderProgram();

        ColorShader colorShaderOverlayGradientUniform = createUniformColorShaderProgram();

        // Create models.
        PhotoViewUiModel uiModel = buildScene(
                colorShader,
                colorShaderMonochrome,
                colorShaderOverlayGradientUniform
        );

        // Construct jelly export renderer.
        BitmapTexture exportTexture = new BitmapTexture(
                GLES20.GL_LINEAR,
                GLES20.GL_LINEAR
        );
        // Export path: the jelly surface draws through colorShader, exportTexture and the frame
        // buffer returned by createTextureParams.
        JellyExportRenderer jellyExportRenderer = new JellyExportRenderer(
                colorShader,
                exportTexture,
                createTextureParams()
        );

        // One mesh instance becomes the geometry of both the wireframe root node and the jelly
        // surface, so both renderers draw the same vertices.
        JellyMesh jellyMesh = new JellyMesh();

        JellyWireframeRenderer wireframeRenderer = new JellyWireframeRenderer(colorShaderUniform);

        // The root node pairs the shared mesh with the wireframe renderer and is passed into the
        // surface below.
        TransformableNode jellyRootNode = new TransformableNode();
        jellyRootNode.setGeometry(jellyMesh);
        jellyRootNode.setGraphics(wireframeRenderer);

        // The surface also gets the display density, and its own geometry and graphics are set
        // right after, so the node and the surface draw one mesh with different renderers.
        JellySurfaceImpl jellySurface = new JellySurfaceImpl(
                jellyMaker,
                jellyDataProvider,
                jellyRootNode,
                deviceInfo.getDensity()
        );
        jellySurface.setGeometry(jellyMesh);
        jellySurface.setGraphics(jellyExportRenderer);

        // ThrottledFrameScene checks all three arguments for null and adds the surface, then the
        // UI model, as its children.
        ThrottledFrameScene renderables = new ThrottledFrameScene(jellySurface, uiModel, fpsCounter);

        // The composite lists all four programs made above, including the one used only by the
        // wireframe renderer, and passes true where the shared TexturedBlendGroup passes false.
        renderables.setGraphics(new CompositeRenderer(
                Arrays.asList(
                        colorShader,
                        colorShaderMonochrome,
                        colorShaderUniform,
                        colorShaderOverlayGradientUniform
                ),
                true
        ));

        // Return the scene.
        return renderables;
    }

    /**
     * Protected, so a subclass can return a different buffer; createScene calls it once per scene,
     * giving each export renderer its own new frame buffer.
     */
    protected FrameBufferSource createTextureParams() {
        return new FrameBufferTexture(
                2,
                GLES20.GL_LINEAR,
                GLES20.GL_LINEAR,
                64,
                64,
                true,
                true,
                deviceInfo
        );
    }
}
