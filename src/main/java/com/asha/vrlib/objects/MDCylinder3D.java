/*
 * Builds a 16-sided cylinder as two rings of vertices on the y axis at minus and plus height, plus
 * byte index lists for each ring and for the side wall. executeLoad runs generateCylinder, which
 * fills direct native-order buffers and hands the vertex buffer and index arrays to the base
 * object. draw repeats the same construction on every call, then renders with fixed-function GL: a
 * fan for the ring at -height, a strip for the wall and a fan for the ring at +height, each in its
 * own color. Both methods overwrite the same fields.
 */
package com.asha.vrlib.objects;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class MDCylinder3D extends MDAbsObject3D {

    /**
     * Side-wall index list: vertex slots 0 to 31 in order, then 0 and 1 again to close the strip.
     */
    private ByteBuffer mEdge;

    private FloatBuffer mFVertexBuffer;

    private FloatBuffer normalBuffer;

    private int numOfVertex;

    private ByteBuffer mCircleBottom, mCircleTop;

    /**
     * cx offsets x and cy offsets z, so the cylinder's axis stays parallel to y.
     */
    private int cx = 0;
    private int cy = 0;
    /**
     * Rings sit at y = -height and y = +height, so the cylinder spans 2*height.
     */
    private int height = 1;
    private float radius = 1;

    @Override
    protected void executeLoad(Context context) {
        generateCylinder(this, 16);
    }

    private void generateCylinder(MDAbsObject3D object, int stack) {

        numOfVertex = stack;
        // Sized for 2*(stack+1) xyz triples, while the loop writes 2*stack of them, at slots 0 to
        // 2*stack-1.
        float[] vbuf = new float[(numOfVertex + 1) * 3 * 2];
        byte[] indicesBottom = new byte[numOfVertex];
        byte[] indicesTop = new byte[numOfVertex];
        byte[] indicesEdge = new byte[2 + numOfVertex * 2];

        double angle = 0;
        // With 16 stacks each step is 22.5°; index 4 gives angle π/2, so x = cx and z = cy +
        // radius.
        double PER_ANGLE = 2.0 * Math.PI / ((double) numOfVertex);

        byte LB_IDX = 0;
        byte LT_IDX = 1;

        for (byte index = 0; index < numOfVertex; index++) {
                angle = index * PER_ANGLE;
                // Each stack owns an adjacent pair of slots, e.g. index 3 uses slots 6 and 7;
                // indices are bytes read as GL_UNSIGNED_BYTE, and with 16 stacks the largest is
                // 31.
                LT_IDX = (byte) (index * 2 );
                LB_IDX = (byte) (index * 2 + 1);

                // the vertex at the even slot lies at -height, the odd one at +height
                vbuf[LB_IDX * 3 + 0] = (float) (radius * Math.cos(angle)) + cx;
                vbuf[LB_IDX * 3 + 1] = height;
                vbuf[LB_IDX * 3 + 2] = (float) (radius * Math.sin(angle))  + cy;

                vbuf[LT_IDX * 3 + 0] = (float) (radius * Math.cos(angle)) + cx;
                vbuf[LT_IDX * 3 + 1] = -height;
                vbuf[LT_IDX * 3 + 2] = (float) (radius * Math.sin(angle)) + cy;

            indicesBottom[index] = LB_IDX;
            indicesTop[index] = LT_IDX;

            // Interleaving the rings makes edge[k] = k, so each strip triangle joins vertices from
            // both rings.
            indicesEdge[1 + index * 2] = indicesBottom[index];
            indicesEdge[index * 2] = indicesTop[index];
        }

        // Repeating slots 0 and 1 at the end closes the wall between the last column and the
        // first.
        indicesEdge[indicesEdge.length - 2] = indicesTop[0];
        indicesEdge[indicesEdge.length - 1] = indicesBottom[0];

        // Four bytes per float in native order, as glVertexPointer reads it; position(0) makes
        // reads start at the first float.
        mFVertexBuffer = ByteBuffer.allocateDirect(vbuf.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mFVertexBuffer.put(vbuf);
        mFVertexBuffer.position(0);
        // Normals share the vertex buffer, so each normal equals its vertex position.
        normalBuffer = mFVertexBuffer;

        mCircleBottom = ByteBuffer.allocateDirect(numOfVertex);
        mCircleBottom.put(indicesBottom);
        mCircleBottom.position(0);

        mCircleTop = ByteBuffer.allocateDirect(numOfVertex);
        mCircleTop.put(indicesTop);
        mCircleTop.position(0);

        mEdge = ByteBuffer.allocateDirect(indicesEdge.length);
        mEdge.put(indicesEdge);
        mEdge.position(0);


        // The same buffer goes to slots 0 and 1, and the index count given is the wall's 34.
        object.setVerticesBuffer(0, mFVertexBuffer);
        object.setVerticesBuffer(1, mFVertexBuffer);
        object.setNumIndices(indicesEdge.length);
        object.setTopIndicesBuffer(indicesTop);
        object.setEdgeIndicesBuffer(indicesEdge);
        object.setBottomIndicesBuffer(indicesBottom);

    }

    public void draw(GL10 gl , float angle) {

        /////////////////////////////////////////
        /// data
        /////////////////////////////////////////
        numOfVertex = 16;
        float[] vbuf = new float[(numOfVertex + 1) * 3 * 2];
        byte[] indicesBottom = new byte[numOfVertex];
        byte[] indicesTop = new byte[numOfVertex];
        byte[] indicesEdge = new byte[2 + numOfVertex * 2];

        double lngangle = 0;
        double PER_ANGLE = 2.0 * Math.PI / ((double) numOfVertex);

        byte LB_IDX = 0;
        byte LT_IDX = 1;

        for (byte index = 0; index < numOfVertex; index++) {
            lngangle = index * PER_ANGLE;
            LT_IDX = (byte) (index * 2 );
            LB_IDX = (byte) (index * 2 + 1);

            // the vertex at the even slot lies at -height, the odd one at +height
            vbuf[LB_IDX * 3 + 0] = (float) (radius * Math.cos(lngangle)) + cx;
            vbuf[LB_IDX * 3 + 1] = height;
            vbuf[LB_IDX * 3 + 2] = (float) (radius * Math.sin(lngangle))  + cy;

            vbuf[LT_IDX * 3 + 0] = (float) (radius * Math.cos(lngangle)) + cx;
            vbuf[LT_IDX * 3 + 1] = -height;
            vbuf[LT_IDX * 3 + 2] = (float) (radius * Math.sin(lngangle)) + cy;

            indicesBottom[index] = LB_IDX;
            indicesTop[index] = LT_IDX;

            indicesEdge[1 + index * 2] = indicesBottom[index];
            indicesEdge[index * 2] = indicesTop[index];
        }

        indicesEdge[indicesEdge.length - 2] = indicesTop[0];
        indicesEdge[indicesEdge.length - 1] = indicesBottom[0];

        mFVertexBuffer = ByteBuffer.allocateDirect(vbuf.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mFVertexBuffer.put(vbuf);
        mFVertexBuffer.position(0);
        normalBuffer = mFVertexBuffer;

        mCircleBottom = ByteBuffer.allocateDirect(numOfVertex);
        mCircleBottom.put(indicesBottom);
        mCircleBottom.position(0);

        mCircleTop = ByteBuffer.allocateDirect(numOfVertex);
        mCircleTop.put(indicesTop);
        mCircleTop.position(0);

        mEdge = ByteBuffer.allocateDirect(indicesEdge.length);
        mEdge.put(indicesEdge);
        mEdge.position(0);

        /////////////////////////////////////////
        /// draw
        /////////////////////////////////////////

        gl.glCullFace(GL10.GL_BACK);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
        gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // These rotations come before any push, so they stay on the current matrix after draw
        // returns and add up over repeated calls.
        gl.glRotatef(angle , 0, 1, 0);
        gl.glRotatef(angle * 0.25f, 1, 0, 0);

        gl.glPushMatrix();
        gl.glColor4f(1.0f, 0.0f, 0.0f, 0.0f);
        // The even slots form the ring at -height.
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, numOfVertex, GL10.GL_UNSIGNED_BYTE, mCircleTop);
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glColor4f(0.0f, 0.0f, 1.0f, 0.0f);
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 2 + numOfVertex*2, GL10.GL_UNSIGNED_BYTE, mEdge);
        gl.glPopMatrix();

        gl.glPushMatrix();
        // The matrix becomes translate times rotate, so a vertex (x, height, z) is rotated to (x,
        // -height, -z) and moved back to (x, height, -z): the ring stays in place but its winding
        // reverses, so back-face culling treats it as facing the other way.
        gl.glTranslatef(0, height*2, 0);
        gl.glRotatef(-180, 1, 0, 0);
        gl.glColor4f(0.0f, 1.0f, 0.0f, 0.0f);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, numOfVertex, GL10.GL_UNSIGNED_BYTE, mCircleBottom);
        gl.glPopMatrix();
    }

}
