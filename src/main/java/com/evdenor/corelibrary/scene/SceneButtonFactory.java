package com.evdenor.corelibrary.scene;

import android.graphics.Rect;
import android.util.Pair;
import android.util.SparseArray;

import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.scene.mesh.GradientGridMesh;
import com.evdenor.corelibrary.scene.render.ColorShader;
import com.evdenor.corelibrary.scene.render.ColorShader2;
import com.evdenor.corelibrary.scene.render.SceneShaderProgram;
import com.evdenor.corelibrary.scene.render.Texture;
import com.evdenor.corelibrary.scene.render.TextureRegion;
import com.evdenor.corelibrary.scene.element.Button2;
import com.evdenor.corelibrary.scene.element.ToggleButton;
import com.evdenor.corelibrary.scene.element.gl.ButtonElement;

import java.util.Locale;

/**
 * Abstract base class for button factory implementations.
 */
public abstract class SceneButtonFactory {

    /**
     * Scene data provider.
     */
    protected final ResourceProvider dataProvider;

    /**
     * Device information provider.
     */
    protected final DeviceInfo deviceInfo;

    /**
     * Button prototype.
     */
    public static class ButtonPrototype {

        /**
         * Button identifier.
         */
        public final int buttonId;

        /**
         * Button states.
         */
        public final int[] buttonStates;

        /**
         * Button priority.
         */
        public final int priority;

        /**
         * The up texture prototypes.
         */
        public final SparseArray<TexturePrototype> upTexturePrototypes;

        /**
         * The down texture prototypes.
         */
        public final SparseArray<TexturePrototype> downTexturePrototypes;

        /**
         * Constructs the button prototype.
         *
         * @param buttonId              Button identifier.
         * @param buttonStates          Button states.
         * @param priority              Button priority.
         * @param upTexturePrototypes   Up texture prototypes.
         * @param downTexturePrototypes Down texture prototypes.
         */
        public ButtonPrototype(
                int buttonId, int[] buttonStates, int priority,
                SparseArray<TexturePrototype> upTexturePrototypes, SparseArray<TexturePrototype> downTexturePrototypes) {
            // Every button needs at least one state, and both texture maps must exist. buttonId
            // and priority are not range-checked. The arrays and maps are kept by reference, not
            // copied.
            if (buttonStates == null) {
                throw new IllegalArgumentException("buttonStates cannot null.");
            } else if (buttonStates.length == 0) {
                throw new IllegalArgumentException("buttonStates length cannot be 0.");
            } else if (upTexturePrototypes == null) {
                throw new IllegalArgumentException("upTexturePrototypes cannot null.");
            } else if (downTexturePrototypes == null) {
                throw new IllegalArgumentException("downTexturePrototypes cannot null.");
            }
            this.buttonId = buttonId;
            this.buttonStates = buttonStates;
            this.priority = priority;
            this.upTexturePrototypes = upTexturePrototypes;
            this.downTexturePrototypes = downTexturePrototypes;
        }
    }

    /**
     * Texture prototype.
     */
    public static class TexturePrototype {

        /**
         * Display space width.
         */
        public final int width;

        /**
         * Display space height.
         */
        public final int height;

        /**
         * Texture rectangles.
         */
        private final SparseArray<Rect> textureRectangles;

        /**
         * Constructs the texture prototype.
         *
         * @param width             Display space width.
         * @param height            Display space height.
         * @param textureRectangles Texture rectangles.
         */
        public TexturePrototype(int width, int height, SparseArray<Rect> textureRectangles) {
            // Width and height must be positive; they are later multiplied by the device density
            // in densityScaledSize.
            if (width <= 0) {
                throw new IllegalArgumentException("width cannot be lower or equal to zero.");
            } else if (height <= 0) {
                throw new IllegalArgumentException("height cannot be lower or equal to zero.");
            } else if (textureRectangles == null) {
                throw new IllegalArgumentException("textureRectangleMap cannot null.");
            }
            this.width = width;
            this.height = height;
            // The entries are copied into a map owned by this prototype, so later changes to the
            // caller's map do not affect it. The Rect objects themselves are shared.
            this.textureRectangles = new SparseArray<>();
            for (int i = 0; i < textureRectangles.size(); i++) {
                Rect rect = textureRectangles.valueAt(i);
                this.textureRectangles.put(textureRectangles.keyAt(i), rect);
            }
        }

        /**
         * Gets texture rectangle.
         *
         * @param displayDensity Display density.
         * @return Texture rectangle.
         */
        public Rect getRectangle(int displayDensity) {
            // Keys are display densities. A density with no rectangle returns null, and
            // createButton turns that null into an exception.
            return this.textureRectangles.get(displayDensity);
        }
    }

    /**
     * Texture identifier.
     */
    public static class TextureIdentifier {

        /**
         * Texture key.
         */
        public final int textureKey;

        /**
         * Logical texture density.
         */
        public final float logicalDensity;

        /**
         * Texture index.
         */
        public final int textureIndex;

        /**
         * Constructs the texture identifier.
         *
         * @param textureKey     Texture key.
         * @param textureIndex   Texture index.
         * @param logicalDensity Logical texture density.
         */
        public TextureIdentifier(int textureKey, int textureIndex, float logicalDensity) {
            // Only negative densities are rejected; zero is allowed.
            if (logicalDensity < 0) {
                throw new IllegalArgumentException("logicalDensity cannot be lower than zero.");
            }
            this.textureKey = textureKey;
            this.logicalDensity = logicalDensity;
            this.textureIndex = textureIndex;
        }
    }

    /**
     * Constructs new scene button factory.
     *
     * @param dataProvider Scene data provider.
     * @param deviceInfo   Device information provider.
     */
    public SceneButtonFactory(ResourceProvider dataProvider, DeviceInfo deviceInfo) {
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider cannot be null.");
        } else if (deviceInfo == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        this.dataProvider = dataProvider;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Creates new button.
     *
     * @param buttonPrototype       Button prototype.
     * @param displayDensity        Graphical display density.
     * @param fullTexture           Texture containing all button states.
     * @param fullSize              Dimensions of the full texture.
     * @param shaderProgram         Shader program.
     * @param disabledShaderProgram Shader program for disabled button.
     * @return Newly created button.
     */
    protected Button2 createButton(
            ButtonPrototype buttonPrototype,
            int displayDensity,
            Texture fullTexture,
            Pair<Integer, Integer> fullSize,
            SceneShaderProgram shaderProgram,
            SceneShaderProgram disabledShaderProgram) {
        return createButton(
                buttonPrototype, displayDensity, fullTexture, fullSize, shaderProgram, disabledShaderProgram, false);
    }

    /**
     * Creates new button.
     *
     * @param buttonPrototype       Button prototype.
     * @param displayDensity        Graphical display density.
     * @param fullTexture           Texture containing all button states.
     * @param fullSize              Dimensions of the full texture.
     * @param shaderProgram         Shader program.
     * @param disabledShaderProgram Shader program for disabled button.
     * @param isToggle              Determines if it should create {@code ToggleButton}.
     * @return Newly created button.
     */
    protected Button2 createButton(
            ButtonPrototype buttonPrototype,
            int displayDensity,
            Texture fullTexture,
            Pair<Integer, Integer> fullSize,
            SceneShaderProgram shaderProgram,
            SceneShaderProgram disabledShaderProgram,
            boolean isToggle) {
        if (buttonPrototype == null) {
            throw new IllegalArgumentException("buttonPrototype cannot be null.");
        } else if (fullTexture == null) {
            throw new IllegalArgumentException("fullTexture cannot be null.");
        } else if (shaderProgram == null) {
            throw new IllegalArgumentException("shaderProgram cannot be null.");
        } else if (disabledShaderProgram == null) {
            throw new IllegalArgumentException("disabledShaderProgram cannot be null.");
        }
        // One texture and one geometry are built per button state, each keyed by that state value.
        // A repeated state overwrites the earlier entry.
        SparseArray<Texture> upTextures = new SparseArray<>();
        SparseArray<Texture> downTextures = new SparseArray<>();
        SparseArray<GradientGridMesh> upGeometries = new SparseArray<>();
        SparseArray<GradientGridMesh> downGeometries = new SparseArray<>();
        for (int i = 0; i < buttonPrototype.buttonStates.length; i++) {
            int buttonState = buttonPrototype.buttonStates[i];
            TexturePrototype downTexturePrototype = buttonPrototype.downTexturePrototypes.get(buttonState);
            // The down rectangle is checked before the up one, so a prototype missing both reports
            // the down texture first.
            Rect downRect = downTexturePrototype.getRectangle(displayDensity);
            if (downRect == null) {
                throw new IllegalArgumentException(
                        String.format(
                                Locale.US,
                                "buttonPrototype does not contain down texture rectangle for density '%d'.",
                                displayDensity));
            }
            TexturePrototype upTexturePrototype = buttonPrototype.upTexturePrototypes.get(buttonState);
            Rect upRect = upTexturePrototype.getRectangle(displayDensity);
            if (upRect == null) {
                throw new IllegalArgumentException(
                        String.format(
                                Locale.US,
                                "buttonPrototype does not contain up texture rectangle for density '%d'.",
                                displayDensity));
            }
            // Rect right and bottom are treated as inclusive pixels, hence the +1, so the region
            // covers the last pixel column and row. For example, left 0 and right 63 in a 128-wide
            // texture give u from 0 to 0.5. fullSize.first is the width and fullSize.second is the
            // height.
            TextureRegion upTexture = new TextureRegion(
                    fullTexture,
                    densityScaledSize(upTexturePrototype.width),
                    densityScaledSize(upTexturePrototype.height),
                    (float) upRect.left / fullSize.first,
                    (float) (upRect.right + 1) / fullSize.first,
                    (float) upRect.top / fullSize.second,
                    (float) (upRect.bottom + 1) / fullSize.second);
            TextureRegion downTexture = new TextureRegion(
                    fullTexture,
                    densityScaledSize(downTexturePrototype.width),
                    densityScaledSize(downTexturePrototype.height),
                    (float) downRect.left / fullSize.first,
                    (float) (downRect.right + 1) / fullSize.first,
                    (float) downRect.top / fullSize.second,
                    (float) (downRect.bottom + 1) / fullSize.second);
            GradientGridMesh positionElementBufferUp = new GradientGridMesh(
                    2, 2, upTexture.getLeft(), upTexture.getRight(), upTexture.getTop(), upTexture.getBottom());
            GradientGridMesh positionElementBufferDown = new GradientGridMesh(
                    2, 2, downTexture.getLeft(), downTexture.getRight(), downTexture.getTop(), downTexture.getBottom());
            upTextures.put(buttonState, upTexture);
            downTextures.put(buttonState, downTexture);
            upGeometries.put(buttonState, positionElementBufferUp);
            downGeometries.put(buttonState, positionElementBufferDown);
        }
        // The button must exist before its ButtonElement, because the element is constructed with
        // a reference to the button.
        Button2 button = isToggle ? new ToggleButton(
                buttonPrototype.buttonId, upGeometries, downGeometries) : new Button2(
                buttonPrototype.buttonId, upGeometries, downGeometries);
        button.setIndex(buttonPrototype.priority);
        button.setGraphics(new ButtonElement(shaderProgram, disabledShaderProgram, upTextures, downTextures, button));
        return button;
    }

    /**
     * Creates default shader program.
     *
     * @return Default shader program.
     */
    protected SceneShaderProgram createDefaultShaderProgram() {
        // Each call loads the shader sources again and builds a new program; nothing is cached
        // here.
        String vertexShader = this.dataProvider.loadText("shaders/default.vert");
        String fragmentShader = this.dataProvider.loadText("shaders/default.frag");
        return new SceneShaderProgram(vertexShader, fragmentShader);
    }

    /**
     * Creates disabled shader program.
     *
     * @return Disabled shader program.
     */
    protected SceneShaderProgram createDisabledShaderProgram() {
        // This uses the same vertex shader as the default program; only the fragment stage
        // differs.
        String vertexShader = this.dataProvider.loadText("shaders/default.vert");
        String fragmentShader = this.dataProvider.loadText("shaders/disabled.frag");
        return new SceneShaderProgram(vertexShader, fragmentShader);
    }

    /**
     * Creates vertex color shader program.
     *
     * @return Vertex color shader program.
     */
    protected ColorShader2 createVertexColorShaderProgram() {
        String vertexShader = this.dataProvider.loadText("shaders/vertex_color.vert");
        String fragmentShader = this.dataProvider.loadText("shaders/vertex_color.frag");
        return new ColorShader2(vertexShader, fragmentShader);
    }

    /**
     * Creates textured uniform color shader program.
     *
     * @return Textured uniform color shader program.
     */
    protected ColorShader createTexturedUniformColorShaderProgram() {
        String vertexShader = this.dataProvider.loadText("shaders/default.vert");
        String fragmentShader = this.dataProvider.loadText("shaders/textured_uniform_color.frag");
        return new ColorShader(vertexShader, fragmentShader);
    }

    /**
     * Creates uniform color shader program.
     *
     * @return Uniform color shader program.
     */
    protected ColorShader createUniformColorShaderProgram() {
        String vertexShader = this.dataProvider.loadText("shaders/uniform_color.vert");
        String fragmentShader = this.dataProvider.loadText("shaders/uniform_color.frag");
        return new ColorShader(vertexShader, fragmentShader);
    }

    /**
     * Selects the closest texture density.
     *
     * @param textureIdentifiers Texture identifier.
     * @return Closest texture density.
     */
    protected TextureIdentifier selectClosestTexture(Iterable<TextureIdentifier> textureIdentifiers) {
        if (textureIdentifiers == null) {
            throw new IllegalArgumentException("textureIdentifiers cannot be null.");
        }
        TextureIdentifier selectedTextureIdentifier = null;
        // Differences are compared in hundredths after rounding, so densities within about 0.005
        // of each other count as equally close.
        int diff = 0;
        float displayDensity = this.deviceInfo.getDensity();
        for (TextureIdentifier currentTextureIdentifier : textureIdentifiers) {
            if (selectedTextureIdentifier == null) {
                selectedTextureIdentifier = currentTextureIdentifier;
                diff = Math.round(Math.abs(currentTextureIdentifier.logicalDensity - displayDensity) * 100);
            } else {
                int currentDiff = Math.round(Math.abs(currentTextureIdentifier.logicalDensity
                        - displayDensity) * 100);
                // Ties go to the higher logical density. For example, on a 1.5 display the
                // candidates 1.0 and 2.0 both score 50, and 2.0 is chosen.
                if (currentDiff < diff || (currentDiff == diff && currentTextureIdentifier.logicalDensity
                        > selectedTextureIdentifier.logicalDensity)) {
                    selectedTextureIdentifier = currentTextureIdentifier;
                    diff = currentDiff;
                }
            }
        }
        // An empty iterable leaves nothing selected and is rejected only after the loop.
        if (selectedTextureIdentifier == null) {
            throw new IllegalArgumentException("textureIdentifiers has to contain at least one item.");
        }
        return selectedTextureIdentifier;
    }

    /**
     * Calculates display density scaled value.
     *
     * @param size Size to be scaled.
     * @return Display density scaled size.
     */
    protected int densityScaledSize(int size) {
        // The product is truncated toward zero, then forced odd by stepping even values down by
        // one. For example, 48 at density 1.5 gives 72, which becomes 71.
        size = (int) (size * this.deviceInfo.getDensity());
        if (size % 2 == 0) {
            size--;
        }
        // A result below 1 before the odd step becomes 0 and then -1. For example, size 1 at
        // density 0.75 throws here.
        if (size <= 0) {
            throw new RuntimeException("Calculated density dependent size cannot be <= 0");
        }
        return size;
    }
}
