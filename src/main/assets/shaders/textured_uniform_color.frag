precision mediump float;
uniform vec4 color;
varying vec2 vTextureST;

void main() {
    gl_FragColor = color;
}
