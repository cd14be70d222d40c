precision mediump float;
uniform sampler2D sampler;
varying vec2 vTextureST;

void main() {
    vec4 color = texture2D(sampler, vTextureST);
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(grey, grey, grey, color.a) * 0.5;
}
