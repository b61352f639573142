// Stand-in for the 360 renderer's 3D object base class (com.asha.vrlib.objects.MDAbsObject3D), which the
// project's MDCylinder3D extends: an object loads its geometry in executeLoad and hands over its vertex
// buffers, index count and index arrays; the renderer that would draw them is not rebuilt.
package com.asha.vrlib.objects;

import android.content.Context;

import java.nio.FloatBuffer;

public abstract class MDAbsObject3D {

    private final FloatBuffer[] verticesBuffers = new FloatBuffer[2];
    private int numIndices;
    private byte[] topIndices;
    private byte[] edgeIndices;
    private byte[] bottomIndices;

    protected abstract void executeLoad(Context context);

    public void setVerticesBuffer(int index, FloatBuffer buffer) {
        verticesBuffers[index] = buffer;
    }

    public void setNumIndices(int numIndices) {
        this.numIndices = numIndices;
    }

    public void setTopIndicesBuffer(byte[] indices) {
        topIndices = indices;
    }

    public void setEdgeIndicesBuffer(byte[] indices) {
        edgeIndices = indices;
    }

    public void setBottomIndicesBuffer(byte[] indices) {
        bottomIndices = indices;
    }
}
