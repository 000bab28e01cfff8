/*
 * Blurs a packed-ARGB image in place with a recursive Gaussian filter, run first along every row
 * and then along every column. computeCoefficients turns the radius into filter weights and a gain
 * term held in a GaussianKernel. For each line, PixelChannels unpacks the pixels into float
 * channel arrays that share one scratch buffer, filterChannel smooths each channel in place, and
 * writeChannels clamps the values and repacks them. A line whose four channels are all zero comes
 * back as null and is left untouched.
 */
package app.shape.edit;

/**
 * Applies a Gaussian blur to a raster.
 */
public class GaussianBlur {

	/**
	 * Performs horizontal and vertical passes for a Gaussian blur effect.
	 * @param image source image buffer (modified in place)
	 * @param radius blur radius
	 * @return blurred image buffer
	 */
	public static ImageBuffer blur(ImageBuffer image, float radius) {
		// Sigma is a tenth of the radius, so a radius of 25 gives a sigma of 2.5, the lowest value
		// that takes the linear branch in computeCoefficients.
		float sigma = radius / 10.0f;
		GaussianKernel ft = new GaussianKernel();
		computeCoefficients(ft, sigma);

		PixelChannels data = new PixelChannels(image);
		// The channel arrays are sized to the image width here and reallocated to the height
		// before the column pass. The scratch buffer gets three extra slots that filterChannel
		// reads past the line end.
		data.allocateChannels(true);
		for (int y = 0; y < data.height; ++y) {
			float[][] channels = data.extractChannels(y, true);
			if (channels != null) {
				if (channels[0] != null) {
					filterChannel(data.scratch, channels[0], data.width, ft);
				}
				if (channels[1] != null) {
					filterChannel(data.scratch, channels[1], data.width, ft);
				}
				if (channels[2] != null) {
					filterChannel(data.scratch, channels[2], data.width, ft);
				}
				if (channels[3] != null) {
					filterChannel(data.scratch, channels[3], data.width, ft);
				}
				data.writeChannels(y, channels[0], channels[1], channels[2], channels[3], true);
			}
		}
		data.clearChannels();
		data.allocateChannels(false);

		for (int x = 0; x < data.width; ++x) {
			float[][] channels = data.extractChannels(x, false);
			if (channels != null) {
				if (channels[0] != null) {
					filterChannel(data.scratch, channels[0], data.height, ft);
				}
				if (channels[1] != null) {
					filterChannel(data.scratch, channels[1], data.height, ft);
				}
				if (channels[2] != null) {
					filterChannel(data.scratch, channels[2], data.height, ft);
				}
				if (channels[3] != null) {
					filterChannel(data.scratch, channels[3], data.height, ft);
				}
				data.writeChannels(x, channels[0], channels[1], channels[2], channels[3], false);
			}
		}
		data.clearChannels();
		// The same object is returned, with its pixel array rewritten in place.
		return image;
	}

	// Compute the recursive filter coefficients for the requested sigma.
	private static void computeCoefficients(GaussianKernel ft, float sigma) {
		float q = 0.0F;
		float q1 = 0.0F;
		float q2 = 0.0F;
		// q is a piecewise fit against sigma. A sigma of 3.0 gives 0.98711*3 - 0.9633 = 1.998,
		// values from 0.5 up to just below 2.5 use the square-root form, and anything smaller uses
		// a fixed q.
		q = sigma >= 2.5F ? 0.98711F * sigma - 0.9633F : (sigma >= 0.5F && sigma < 2.5F ? 3.97156F - 4.14554F * (float) Math.sqrt(1.0D - 0.26891F * sigma) : 0.1147705F);
		q1 = q * q;
		q2 = q * q1;
		ft.coefficients[0] = 1.0D / (1.57825F + 2.44413F * q + 1.4281F * q1 + 0.422205F * q2);
		ft.coefficients[1] = 2.44413F * q + 2.85619F * q1 + 1.26661F * q2;
		ft.coefficients[2] = -(1.4281F * q1 + 1.26661D * q2);
		ft.coefficients[3] = 0.422205F * q2;
		// The normalizer sets the gain on a flat signal to exactly 1: for a constant input c, the
		// recursion returns normalizer*c + (b1+b2+b3)*c*coefficients[0] = c.
		ft.normalizer = 1.0D - (ft.coefficients[1] + ft.coefficients[2] + ft.coefficients[3]) * ft.coefficients[0];
		ft.sigma = sigma;
		ft.order = 3;
	}

	// Run the recursive filter forward and then backward over one channel line, three times.
	private static void filterChannel(float[] w, float[] channel, int length, GaussianKernel ft) {
		int w1;
		int np;
		int i_p;
		int nmj;
		int nmj_jump;
		int backward_end = length - 1;

		// The forward and backward sweep runs three times over the same data. Run w1 starts at
		// index w1, so the later runs leave the first one or two samples as they were.
		for (w1 = 0; w1 <= 2; ++w1) {
			// Seeding the history with the first sample makes the left edge behave as if the line
			// continued with that value.
			w[0] = channel[0];
			w[1] = channel[0];
			w[2] = channel[0];
			i_p = w1;
			for (np = 1; i_p <= backward_end; ++np) {
				if (np == 1 || np == 2) {
					w[np] = (float) (ft.normalizer * (double) channel[i_p] + (ft.coefficients[1] * (double) w[1] + ft.coefficients[2] * (double) w[0]) * ft.coefficients[0]);
				} else if (channel[i_p] != 0.0F || w[np - 1] != 0.0F || w[np - 2] != 0.0F || w[np - 3] != 0.0F) {
					w[np] = (float) (ft.normalizer * (double) channel[i_p] + (ft.coefficients[1] * (double) w[np - 1] + ft.coefficients[2] * (double) w[np - 2] + ft.coefficients[3] * (double) w[np - 3]) * ft.coefficients[0]);
				} else {
					// With zero input and zero history, the recursion gives exactly zero, so this
					// branch only skips the arithmetic.
					w[np] = 0.0F;
				}

				++i_p;
			}

			w[backward_end + 1] = w[backward_end + 3];
			w[backward_end + 2] = w[backward_end + 3];
			nmj = nmj_jump = backward_end;

			for (; nmj >= w1; --nmj_jump) {
				if (w[nmj_jump] != 0.0F || w[nmj_jump + 1] != 0.0F || w[nmj_jump + 2] != 0.0F || w[nmj_jump + 3] != 0.0F) {
					w[nmj_jump] = channel[nmj] = (float) (ft.normalizer * (double) w[nmj_jump] + (ft.coefficients[1] * (double) w[nmj_jump + 1] + ft.coefficients[2] * (double) w[nmj_jump + 2] + ft.coefficients[3] * (double) w[nmj_jump + 3]) * ft.coefficients[0]);
				} else {
					channel[nmj] = 0.0F;
					w[nmj_jump] = 0.0F;
				}

				--nmj;
			}
		}
	}
}
