package net.talbera.android.psdx.app;

public class GeometryMath {
	
	/**
	 * Both tables use 320 steps per quarter circle, so each has 1280 entries and a full turn is
	 * 1280 steps. Values are sine or cosine times 1000.
	 */
	public static final int[] sineTable = buildSineTable(320);
	public static final int[] cosineTable = buildCosineTable(320);
	
	/**
	 * Builds a sine lookup table for a full circle of amplitude * 4 steps,
	 * using a truncated power series. Values are scaled by 1000.
	 * 
	 * @param amplitude number of steps in a quarter circle
	 * @return sine table
	 */
	public static int[] buildSineTable(int amplitude) {
		// Only indices 0 to amplitude come from the series. The rest are mirrored from them.
		int[] table = new int[amplitude * 4];
		long x, term;
		for (int i = 0; i < amplitude + 1; i++) {
			// angle scaled by 100000
			x = 314159 / (amplitude * 2) * i;
			term = x;
			for (int j = 1; j < 20; j++) {
				// Dividing by 100 moves each term from the 100000 scale of x to the 1000 scale of
				// the table.
				table[i] += (int) term / 100;
				// The next Taylor term is the current one times -x²/((2j+1)(2j)), with each x
				// divided by 100000 to keep the scale. 19 terms are summed.
				term = -1 * term * x / 100000 * x / 100000 / ((2 * j + 1) * 2 * j);
			}
		}
		// The second quarter mirrors the first around index amplitude, up to index 2 * amplitude,
		// which takes table[0], that is 0.
		for (int i = 0; i < amplitude; i++)
			table[amplitude + 1 + i] = table[amplitude - 1 - i];
		// The second half is the negated mirror of the first around index 2 * amplitude, ending at
		// table[4 * amplitude - 1] = -table[1].
		for (int i = 0; i < amplitude * 2 - 1; i++)
			table[amplitude * 2 + 1 + i] = -1 * table[amplitude * 2 - 1 - i];
		return table;
	}

	/**
	 * Analog to sine table above, but holds a cyclical cosine table instead.
	 * 
	 * @param amplitude number of steps in a quarter circle
	 * @return cosine table
	 */
	public static int[] buildCosineTable(int amplitude) {
		// Rule: cosine[k] = sine[(k + amplitude) mod 4 * amplitude], a quarter-turn rotation of
		// the sine table.
		int[] temp = buildSineTable(amplitude);
		int[] first = new int[amplitude];
		System.arraycopy(temp, 0, first, 0, amplitude);
		int[] table = new int[temp.length];
		System.arraycopy(temp, amplitude, table, 0, amplitude * 3);
		System.arraycopy(first, 0, table, amplitude * 3, amplitude);
		return table;
	}

	/**
	 * Returns the square root of a number, multiplied by a factor if needed.
	 * 
	 * @param area value to find the square root of
	 * @param factor multiplier
	 * @return factored square root of the area
	 */
	public static long scaledSqrt(long area, long factor) {
		// Truncated toward zero after scaling, e.g. area 2 with factor 1000 gives 1414. A negative
		// area gives NaN, which the cast turns into 0.
		return (long)(Math.sqrt(area) * factor);
	}

	/**
	 * Tests whether two axis-aligned rectangles overlap.
	 * 
	 * @param x1 Top-left x of the first rect
	 * @param y1 Top-left y of the first rect
	 * @param w1 Rect width of the first rect
	 * @param h1 Rect height of the first rect
	 * @param x2 Top-left x of the second rect
	 * @param y2 Top-left y of the second rect
	 * @param w2 Rect width of the second rect
	 * @param h2 Rect height of the second rect
	 * @return true if they intersect, false otherwise
	 */
	public static boolean rectsOverlap(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2) {
		// The comparisons are strict, so rectangles that only share an edge do not overlap.
		return (x1 < (x2 + w2) && (x1 + w1) > x2 && y1 < (y2 + h2) && (y1 + h1) > y2);
	}

	/**
	 * Tests the end points of the second segment against the line through
	 * the first segment.
	 * 
	 * @param x1 start x of the first segment
	 * @param y1 start y of the first segment
	 * @param x2 end x of the first segment
	 * @param y2 end y of the first segment
	 * @param x3 start x of the second segment
	 * @param y3 start y of the second segment
	 * @param x4 end x of the second segment
	 * @param y4 end y of the second segment
	 * @return true if the end points are on opposite sides of the line
	 */
	public static boolean segmentsIntersect(long x1, long y1, long x2, long y2, long x3, long y3, long x4, long y4) {
		// The sign of this cross product tells which side of the line through the first segment
		// (x3, y3) lies on. The second product does the same for (x4, y4).
		long result = (x1 - x3) * (y2 - y3) - (y1 - y3) * (x2 - x3);
		// Sign-bit test. The AND is non-negative unless both products are negative. The OR is
		// non-positive if either is negative or both are zero. So the result is true when exactly
		// one is negative, or both are zero.
		return (((result & result & (((x1 - x4) * (y2 - y4) - (y1 - y4) * (x2 - x4)))) >= 0) && ((result | result | (((x1 - x4) * (y2 - y4) - (y1 - y4) * (x2 - x4)))) <= 0));
	}

	/**
	 * Returns the point of intersection of two lines, or null if the lines are
	 * parallel or the point lies outside the x range of the first line or
	 * more than 5000 outside its y range.
	 * 
	 * @param x1 start x of the first line
	 * @param y1 start y of the first line
	 * @param x2 end x of the first line
	 * @param y2 end y of the first line
	 * @param x3 start x of the second line
	 * @param y3 start y of the second line
	 * @param x4 end x of the second line
	 * @param y4 end y of the second line
	 * @return x and y of the intersection point as a long array
	 */
	public static long[] lineIntersectionPoint(long x1, long y1, long x2, long y2, long x3, long y3, long x4, long y4) {
		long slope1, slope2, dif;
		long[] pos = null;
		slope1 = x2 - x1;
		slope2 = x4 - x3;
		if (slope1 != 0 || slope2 != 0) {
			if (slope1 == 0) {
				pos = new long[]{ x1, (y4 - y3) * 1000 / slope2 * (x1 - x3) / 1000 + y3 };
			} else if (slope2 == 0) {
				pos = new long[]{ x3, (y2 - y1) * 1000 / slope1 * (x3 - x1) / 1000 + y1 };
			} else {
				// Slopes are kept in thousandths and truncated, so slopes differing by less than
				// 1/1000 count as parallel below.
				slope1 = (y2 - y1) * 1000 / slope1;
				slope2 = (y4 - y3) * 1000 / slope2;
				dif = slope1 - slope2;
				if (dif == 0)
					return null;
				// Worked example: (0,0)-(10,10) and (0,10)-(10,0) give slopes 1000 and -1000 and
				// dif 2000. Then x = 10 * 1000 / 2000 = 5, and y = 1000 * 5 / 1000 = 5.
				pos = new long[]{ 
						(slope1 * x1 / 1000 - y1 - slope2 * x3 / 1000 + y3) * 1000 / dif, 0
				};
				pos[1] = slope1 * (pos[0] - x1) / 1000 + y1;
			}
			if (x1 > x2) {
				if (pos[0] < x2 || pos[0] > x1)
					return null;
			} else {
				if (pos[0] < x1 || pos[0] > x2)
					return null;
			}
			if (y1 > y2) {
				if (pos[1] < y2 - 5000 || pos[1] > y1 + 5000)
					return null;
			} else {
				if (pos[1] < y1 - 5000 || pos[1] > y2 + 5000)
					return null;
			}
		}
		return pos;
	}

	/**
	 * Tests whether the point (x4, y4) lies inside the triangle formed by
	 * (x1, y1), (x2, y2) and (x3, y3).
	 * 
	 * @param x1 first corner x
	 * @param y1 first corner y
	 * @param x2 second corner x
	 * @param y2 second corner y
	 * @param x3 third corner x
	 * @param y3 third corner y
	 * @param x4 point x
	 * @param y4 point y
	 * @return true if the point is inside or on the border
	 */
	public static boolean pointInTriangle(long x1, long y1, long x2, long y2, long x3, long y3, long x4, long y4) {
		long r1, r2, r3, r4;
		// r1 is the winding of the triangle, and r2 to r4 give the side of the point against each
		// edge. All of one sign, with zero allowed, means inside or on an edge.
		r1 = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
		r2 = (x1 - x4) * (y2 - y4) - (y1 - y4) * (x2 - x4);
		r3 = (x2 - x4) * (y3 - y4) - (y2 - y4) * (x3 - x4);
		r4 = (x3 - x4) * (y1 - y4) - (y3 - y4) * (x1 - x4);
		return (r1 <= 0 && r2 <= 0 && r3 <= 0 && r4 <= 0) || (r1 >= 0 && r2 >= 0 && r3 >= 0 && r4 >= 0);
	}

	/**
	 * Same as quadrantAngle.
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param circle number of steps in a full circle
	 * @return angle in steps of the circle
	 */
	public static int sectorAngle(int x1, int y1, int x2, int y2, int circle) {
		return quadrantAngle(x1, y1, x2, y2, circle);
	}

	/**
	 * Returns an approximate angle of the line starting from a given point on a
	 * grid, to a second point, at any rotation within a circle circumference.
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param circle number of steps in a full circle
	 * @return angle in steps of the circle
	 */
	public static int quadrantAngle(int x1, int y1, int x2, int y2, int circle) {
		int dx = x2 - x1, dy = y2 - y1;
		if (dx == 0) {
			if (dy == 0)
				return 0;
			if (dy > 0)
				return circle / 4;
			if (dy < 0)
				return circle * 3 / 4;
		}
		// Milliradians become circle steps, with pi taken as 3142. For circle 1280, 464
		// milliradians gives 464 * 640 / 3142 = 94 steps.
		int angle = arcTangentMilli(dy, dx) * (circle / 2) / 3142;
		// Both clauses reduce to dx < 0. The arctangent covers only the right half-plane, so those
		// directions are turned by half a circle.
		if (dx < 0 && dy >= 0 || dx < 0 && dy <= 0)
			angle += circle / 2;
		else if (dx > 0 && dy <= 0)
			angle += circle;
		// For dx > 0 and dy = 0, a full circle was added to 0, and this wraps it back to 0.
		if (angle >= circle)
			return angle % circle;
		return angle;
	}

	/**
	 * Reflects the direction of the line from (l1x, l1y) to (l2x, l2y) across
	 * the direction of the line from (x1, y1) to (x2, y2), modulo circle. The
	 * order of the parameters is important.
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param l1x
	 * @param l1y
	 * @param l2x
	 * @param l2y
	 * @param circle
	 * @return reflected angle in steps of the circle
	 */
	public static int reflectAngle(int x1, int y1, int x2, int y2, int l1x, int l1y, int l2x, int l2y, int circle) {
		int a1 = sectorAngle(x1, y1, x2, y2, circle);
		int a2 = sectorAngle(l1x, l1y, l2x, l2y, circle);
		// The result is 2 * a1 - a2 mod circle, the reflection of a2 across a1. For example,
		// circle 360, a1 90 and a2 30 give 150.
		int angle = a1 - a2;
		if (angle < 0)
			angle += circle;
		angle *= 2;
		angle += a2;
		angle = (angle + circle) % circle;
		return angle;
	}

	/**
	 * Returns the forward distance from p1 to p2 on a circular index range.
	 * 
	 * @param p1 start index
	 * @param p2 end index
	 * @param bufferSize size of the circular range
	 * @return forward distance from p1 to p2
	 */
	public static int forwardDistance(int p1, int p2, int bufferSize) {
		if (p1 <= p2) {
			return (p2 - p1 + bufferSize) % bufferSize;
		}
		// Java's % keeps the dividend's sign. Adding twice the size keeps it non-negative while p1
		// - p2 < 2 * bufferSize. For example, size 10 from 8 to 3 gives 15 % 10 = 5.
		return (bufferSize * 2 + p2 - p1) % bufferSize;
	}

	/**
	 * Calculation of distance in either direction on a circular grid.
	 * 
	 * @param from start handle
	 * @param to end handle
	 * @param circle total size of the circle
	 * @return circular displacement between two indexes over circumference of
	 *         circle
	 */
	public static int wrapDistance(int from, int to, int circle) {
		int interval = forwardDistance(from, to, circle);

		if (interval > circle / 2)
			interval = circle - interval;

		return interval;
	}

	/**
	 * Finds the shortest signed distance to travel between two indexes
	 * modulo circle, in either direction.
	 * 
	 * @param from start handle
	 * @param to end handle
	 * @param circle total size of the circle
	 * @return signed circular displacement between two indexes over
	 *         circumference of circle
	 */
	public static int signedDistance(int from, int to, int circle) {
		int interval = forwardDistance(from, to, circle);

		// The result lies in (-circle / 2, circle / 2], so an exact half turn stays positive. With
		// circle 10, a forward distance of 7 becomes -3.
		if (interval > circle / 2)
			interval -= circle;

		return interval;
	}

	/**
	 * Returns the (approximate) arctangent of a rise and a run of a triangle
	 * drawn through a coordinate grid, in milliradians. To calculate the real
	 * angle, use sectorAngle with two two-dimensional points.
	 * 
	 * @param rise
	 * @param run
	 * @return arctangent in milliradians
	 */
	public static int arcTangentMilli(int rise, int run) {
		int factor = 1000, sign, step;
		int current, ratio;
		int sum = 0;
		if (run == 0) {
			if (rise != 0) {
				if (rise > 0)
					return (1571);
				else
					return (-1571);
			}
			return sum;
		}
		ratio = rise * factor / run;
		// sign is ±1 only when |ratio| > 1000. Folding to the reciprocal keeps the series
		// convergent and keeps current * ratio * ratio at 10^9 or less, within int range. rise *
		// 1000 must also fit in an int.
		sign = (ratio > factor ? 1 : 0) - (ratio < -factor ? 1 : 0);
		if (sign != 0) {
			ratio = factor * sign * factor / ratio;
		}
		current = ratio;
		sum = ratio;
		// This is the series x - x³/3 + x⁵/5 - ..., stopping at the first term that truncates to
		// 0. For ratio 500 the sum is 500 - 41 + 6 - 1 = 464, against atan(0.5) ≈ 463.6.
		for (step = 3; (current = -1 * current * ratio * ratio / (factor * factor)) / step != 0; step += 2) {
			sum += current / step;
		}
		if (sign != 0) {
			// Uses atan(x) = ±(pi/2 - atan(1/x)) for |x| > 1, with pi/2 as 1570.
			sum = sign * (1570 - sum);
		}
		return sum;
	}

	/**
	 * Adds a step to an index and wraps the result into the array size.
	 * 
	 * @param sampleIndex current position
	 * @param step step to take in whole samples
	 * @param numSamples total number of samples in wave
	 * @return new position after adding the value
	 */
	public static int wrapIndex(int sampleIndex, int step, int numSamples) {
		// The result is non-negative only while sampleIndex + step >= -numSamples. For example,
		// index 0 with step -1 over 8 samples gives 7.
		return (sampleIndex + step + numSamples) % numSamples;
	}

	/**
	 * Implementation of abs on an integer primitive.
	 * 
	 * @param value
	 * @return absolute value
	 */
	public static int absValue(int value) {
		if (value < 0) {
			// Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
			return -1 * value;
		}
		return value;
	}

	/**
	 * Euclidean distance in 2D.
	 * 
	 * @param x1 start x1
	 * @param y1 start y1
	 * @param x2 start x2
	 * @param y2 start y2
	 * @return long euclidean distance
	 */
	public static long euclideanDistance(long x1, long y1, long x2, long y2) {
		return scaledSqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2), 1);
	}

	/**
	 * Cartesian distance squared in 2D. Do not use without comparison of at
	 * least two relative distances.
	 * 
	 * @param x1 start x1
	 * @param y1 start y1
	 * @param x2 start x2
	 * @param y2 start y2
	 * @return long squared distance
	 */
	public static long squaredDistance(long x1, long y1, long x2, long y2) {
		// No square root is taken. The ordering of distances is kept, so the value is only
		// meaningful in comparisons.
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

}
