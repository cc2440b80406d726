package fi.dalviria.pe.movida.util;

/**
 * Quadratic equation solver
 */
public class QE {
	
	private double eps = 0.0;

	public void setEps(double eps) {
		this.eps = eps;
	}
	
	public double getEps() {
		return this.eps;
	}

	/**
	 * Solve a quadratic equation a*x^2 + b*x + c = 0.
	 * The default eps is 0.
	 * When the discriminant is within eps of zero, the answer contains one root.
	 * @param a	coefficient of x^2
	 * @param b	coefficient of x
	 * @param c	constant term
	 * @return	the real roots, empty when there are none
	 */
	public double[] solve(double a, double b, double c) {
		double[] roots;
		double D = b * b - 4 * a * c;
		if(D < 0 && Math.abs(D) > eps) {
			// No roots
			roots = new double[0];
		} else if(Math.abs(D) <= eps) {
			// One root
			roots = new double[1];
			roots[0] = -b / (2 * a);
		} else {
			// Two roots
			roots = new double[2];
			double sqrtD = Math.sqrt(D);
			roots[0] = (-b - sqrtD) / (2 * a);
			roots[1] = (-b + sqrtD) / (2 * a);
		}
		return roots;
	}
	
}
