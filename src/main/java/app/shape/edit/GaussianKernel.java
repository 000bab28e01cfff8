package app.shape.edit;

/**
 * Data holder for Gaussian coefficients and configuration.
 */
public class GaussianKernel {
	int order;
	float sigma;

	double normalizer;
	double[] coefficients = new double[4];
}
