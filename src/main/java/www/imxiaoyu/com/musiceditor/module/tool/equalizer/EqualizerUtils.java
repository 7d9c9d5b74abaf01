/*
 * Runs a fixed recursive filter over a file of raw samples and writes the filtered samples to
 * another file. The filter weights come from the sample rate given to the constructor. process
 * reads the input in 1024-byte blocks, decodes each block as big-endian 32-bit floats, filters
 * every sample and writes the results out in the same format. The filter history lives in mState
 * on the instance, so it carries over between blocks and between separate process calls on the
 * same object.
 */
package www.imxiaoyu.com.musiceditor.module.tool.equalizer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class EqualizerUtils {
    /**
     * Set once by the constructor; the output formula in process uses entries 0 to 2 for the
     * current and past inputs and 4 and 5 for the past outputs.
     */
    private float[] mCoefficients;
    /**
     * Holds the last two inputs in [0] and [1], the last two outputs in [3] and [4], and the side
     * value from process in [5]; [2] keeps its initial 0.
     */
    private float[] mState;

    public EqualizerUtils(int sampleRate) {
        // Cutoff frequencies for the shelving filters
        double lowShelfFrequency = 200.0 / sampleRate;
        // Dividing by a double literal keeps these fractional: at 48000 Hz they are about 0.00417
        // and 0.0208.
        double highShelfFrequency = 1000.0 / sampleRate;
        // Coefficients of the shelving filters
        double omega0 = Math.PI * lowShelfFrequency;
        double omega1 = Math.PI * highShelfFrequency;
        // At 48000 Hz, omega0 ≈ 0.01309 gives alpha ≈ 76.39, and omega1 ≈ 0.06545 gives beta ≈
        // 15.26, so the first three weights are about 30.57, −46.82 and −61.13.
        double alpha = 1.0 / Math.tan(omega0);
        double beta = 1.0 / Math.tan(omega1);
        // Coefficients of the filters
        mCoefficients = new float[]{
                (float) ((alpha - beta) / 2.0),
                (float) -((alpha + beta + 2.0) / 2.0),
                (float) (beta - alpha),
                1.0f,
                (float) ((alpha - beta) / 2.0),
                (float) -((alpha + beta + 2.0) / 2.0),
                (float) (beta - alpha)
        };
        // State of the filters (the input and output history)
        mState = new float[6];
    }

    /**
     * 将byte数组转为float数组
     * @param data
     * @param len
     * @return
     */
    private float[] byteArrayToFloatArray(byte[] data, int len){
        // ByteBuffer defaults to big-endian. A length that isn't a multiple of 4 loses its last 1
        // to 3 bytes, so 1022 bytes give 255 floats.
        FloatBuffer fb = ByteBuffer.wrap(data, 0, len).asFloatBuffer();
        float[] f = new float[fb.limit()];
        fb.get(f);
        return f;
    }

    /**
     * 将float数组转为byte数组
     * @param data
     * @return
     */
    private byte[] floatArrayToByteArray(float[] data){
        // Uses the same big-endian order that byteArrayToFloatArray reads, so 255 floats become
        // 1020 bytes.
        ByteBuffer buf = ByteBuffer.allocate(data.length * 4);
        buf.asFloatBuffer().put(data);
        return buf.array();
    }

    /**
     * 均衡器处理音频文件
     * @param inputFile
     * @param outputFile
     * @throws IOException
     */
    public void process(String inputFile, String outputFile) throws IOException {
        // If opening the output below throws, the finally block still closes this stream.
        FileInputStream inputStream = new FileInputStream(inputFile);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            byte[] inputData = new byte[1024];
            byte[] outputData;
            int bytesRead;
            // Each pass handles only the bytesRead bytes just filled; read returns -1 at the end
            // of the stream.
            while ((bytesRead = inputStream.read(inputData)) > 0) {
                float[] in = byteArrayToFloatArray(inputData, bytesRead);
                // Process the audio data here
                for (int i = 0; i < in.length; i++) {
                    float inSample = in[i];
                    // Computes w0·x + w1·x[n−1] + w2·x[n−2] − w4·y[n−1] − w5·y[n−2] from the
                    // history as it stood before this sample.
                    float outSample = (float) (mCoefficients[0] * inSample +
                            mCoefficients[1] * mState[0] +
                            mCoefficients[2] * mState[1] -
                            mCoefficients[4] * mState[3] -
                            mCoefficients[5] * mState[4]);
                    // Computed from the history before it is shifted
                    float state5 = (float) (mCoefficients[4] * inSample +
                            mCoefficients[5] * mState[0] +
                            mCoefficients[6] * mState[1] -
                            mCoefficients[4] * mState[1] -
                            mCoefficients[5] * mState[2]);
                    // Shift only after both values are computed; shifting first would make them
                    // read the current sample as its own history.
                    mState[1] = mState[0];
                    mState[0] = inSample;
                    mState[4] = mState[3];
                    mState[3] = outSample;
                    mState[5] = state5;
                    // Overwrites the decoded block in place so it can be re-encoded as is.
                    in[i] = outSample;
                }
                outputData = floatArrayToByteArray(in);
                outputStream.write(outputData, 0, outputData.length);
            }
        } finally {
            inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
}
