/*
 * Runs arrays of samples through fixed IIR filters: highpass uses a second-order coefficient set
 * and lowpass an eighth-order set. Both are evaluated by the single direct-form difference
 * equation in filter, using static buffers that each call rebuilds.
 */
package www.imxiaoyu.com.musiceditor.common.util;

public class FilterTest {

    private static Double[] audhb = new Double[]{
            0.991972739802589,
            -1.98394547960518,
            0.991972739802589,
    };
    private static Double[] audha = new Double[]{
            1d,
            -1.98388104166084,
            0.984009917549517,
    };
    private static Double[] audla = new Double[]{
            1d,
            -7.12374475999005,
            22.2456381652698,
            -39.7699187284106,
            44.5164561572107,
            -31.945528310417,
            14.3513710384153,
            -3.68998752786006,
            0.415714445797744,
    };
    private static double rate = 0.000000001d;
    /**
     * Every numerator coefficient is multiplied by rate, the tiny scale factor declared just
     * above.
     */
    private static Double[] audlb = new Double[]{
            rate * 1.87506157822703,
            rate * 1.50004926258163 * 10,
            rate * 5.25017241903569 * 10,
            rate * 1.05003448380714 * 100,
            rate * 1.31254310475892 * 100,
            rate * 1.05003448380714 * 100,
            rate * 5.25017241903569 * 10,
            rate * 1.50004926258163 * 10,
            rate * 1.87506157822703,
    };

    /**
     * Work buffers for the recent inputs, the recent outputs and the result, reallocated on each
     * filter call.
     */
    private static Double[] in;
    private static Double[] out;
    private static Double[] outData;

    private static Double[] filter(Double[] data, Double[] a, Double[] b){
        in=new Double[b.length];
        out=new Double[a.length-1];
        outData=new Double[data.length];
        for (int i = 0; i < data.length; i++) {
            System.arraycopy(in, 0, in, 1, in.length-1);
            in[0]=data[i];
            Double t = 0d;

            for(int j=0;j<b.length;j++)
            {
                // Unfilled slots are null and are skipped, which treats samples before the start
                // as zero; for example, highpass on {1.0} returns only b[0]*1 = 0.991972739802589.
                if(in[j]!=null)
                {
                    t=t+b[j]*in[j];
                }
            }
            // a[0] is never read, so the denominator coefficients must already be normalised so
            // that a[0] is 1, as both a tables are.
            for(int j=0;j<a.length-1;j++)
            {
                if(out[j]!=null)
                {
                    t=t-a[j+1]*out[j];
                }
            }
            // Shifting before storing keeps out[0] as the newest output for the next sample's
            // feedback terms.
            System.arraycopy(out, 0, out, 1, out.length-1);
            out[0]=t;
            outData[i] = t;

        }
        return outData;
    }

    public static Double[] highpass(Double[] data){
        return filter(data,audha,audhb);
    }

    public static Double[] lowpass(Double[] data){
        return filter(data,audla,audlb);
    }

}
