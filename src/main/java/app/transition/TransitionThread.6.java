package app.transition;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

public class TransitionThread extends Thread {
	
	private RenderSurface canvas;
	private BufferedImage image;
	
	private int width;
	private int height;
	private int[] outputPixels;
	private int[] targetPixels;
	
	private double duration;
	private int effect;
	
	public boolean cancelled;
	
	private long lastFrameTime;
	
	private void renderFrame(float degree) {
		// Waits for the previous frame to be presented before any pixel is touched, so the pixel
		// arrays are not changed while a frame is still being shown.
		waitForPresent();
		
		float interval = 0.0F;
		float interval2 = 0.0F;
		float limit = 0.0F;
		float limit2 = 0.0F;
		float limit3 = 0.0F;
		float xDelta = 0.0F;
		float yDelta = 0.0F;
		
		float arcRad = 0.0F;
		float arc = 3.14F;
		
		int centerX = width / 2;
		int centerY = height / 2;
		
		long checkpoint1 = 0L;
		long deltaT1 = 0L;
		float nudge = 0.0F;
		
		float speed = 480.0F * degree;
		float drift = 0.0F;
		
		// Used by effects 2 and 4 to find, per row, the column where an image diagonal crosses it.
		float aspectRatio = (float) height / width;
		
		// angle of every pixel around the centre
		float[][] angles = new float[height][width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Angles are computed once per call, not per frame, since the centre and size stay
				// fixed for the whole sweep. The table holds height × width floats, so memory
				// grows with the image area.
				angles[y][x] = computeAngle(x, y, centerX, centerY);
			}
		}
		float offset = 0.0F;
		// arcRad is still 0 here, so the first frame has no fall-off band: only pixels strictly
		// between the trail and lead angles are blended.
		float fallOffBandSize = speed * arcRad;
		
		// All effects draw through this one Graphics; the sweeps below write into the pixel arrays
		// and then push the image through it.
		Graphics g = canvas.getGraphics();
		
		switch (effect) {
			
			case 0: {
				// one sweep around the centre, clipped to the changed area
				float lead = 0.0F;
				// Degrees-to-radians factor using arc / 180. For example, 90 degrees × (3.14 /
				// 180) ≈ 1.57.
				float radPerDegree = 0.0055555557F * arc;
				// The trail starts at -20 so the first frames open a wedge from 0 before the trail
				// begins to follow. The loop ends once the trail passes 360 + 360 × degree, or
				// when cancelled is set.
				for (float trail = -20.0F; trail <= 360.0 + 360.0 * degree && !cancelled; trail += speed) {
					// The lead is capped at 361 so the last frames still reach pixels at a full
					// 360 degrees. The trail is held at 0 so the span never starts below the first
					// angle.
					float leadRad = (lead >= 361.0F ? 361.0F : lead) * radPerDegree;
					float trailRad = (trail <= 0.0F ? 0.0F : trail) * radPerDegree;
					float lowerBound = trailRad - fallOffBandSize;
					float inverseSpan = 1.0F / (leadRad - trailRad);
					
					for (int y = 0; y < height; y++) {
						// outputPixels is row-major, so row y starts at y × width.
						int index = y * width;
						for (int x = 0; x < width; x++) {
							float angle = angles[y][x];
							// Only pixels inside the moving wedge, plus the fall-off band behind
							// the trail, are touched. Pixels already passed or not yet reached
							// keep their value.
							if (leadRad > angle && angle > lowerBound) {
								float factor;
								if (angle >= leadRad) {
									factor = 0.0F;
								} else if (angle <= trailRad) {
									factor = 1.0F;
								} else {
									// Linear ramp between the two edges: 1 at the trail, 0 at the
									// lead. With trail 0, lead 1 and angle 0.25, the factor is
									// 0.75.
									factor = 1.0F - Math.abs((angle - trailRad) * inverseSpan);
								}
								blendPixel(factor, index + x);
							}
						}
					}
					
					// Only the quadrants the wedge covered this frame are redrawn, to limit the
					// copy to the changed area.
					Rectangle rect = new Rectangle();
					setQuadrantBounds(lead, trail, speed, rect);
					g.setClip(rect);
					g.drawImage(image, 0, 0, width, height, null);
					
					// checkpoint1 is 0 only before the first frame; after that the step is
					// rescaled from the real frame time.
					if (checkpoint1 != 0L) {
						long checkpoint2 = System.currentTimeMillis() - checkpoint1;
						// Speed is rescaled so the sweep fits the duration whatever the frame
						// rate. With duration 1000 and a 20 ms frame, the ratio is 50 and the
						// speed is 380 / 50 = 7.6 degrees per frame.
						speed = 380.0F / (float) (duration / checkpoint2);
					}
					// The fall-off band is as wide as one step, so pixels skipped between two
					// frames are still finished.
					fallOffBandSize = speed * radPerDegree;
					
					checkpoint1 = System.currentTimeMillis();
					
					lead += speed;
				}
				break;
			}
				
			case 1: {
				// two opposite sweeps, one per half of the image
				float lead = 8.0F;
				float trail = -7.0F;
				float step = 280.0F * degree;
				float radPerDegree = 0.0055555557F * arc;
				
				while (trail <= 180.0 + 180.0 * degree && !cancelled) {
					float leadRad = (lead >= 361.0F ? 361.0F : lead) * radPerDegree;
					float trailRad = (trail <= 0.0F ? 0.0F : trail) * radPerDegree;
					// The second sweep runs 180 degrees ahead and covers the left half of the
					// image, while the first sweep covers the right half.
					float oppositeLeadRad = (lead + 181.0F >= 360.0F ? 361.0F : lead + 180.0F) * radPerDegree;
					float oppositeTrailRad = (trail + 180.0F <= 0.0F ? 0.0F : trail + 180.0F) * radPerDegree;
					float lowerBound = trailRad - fallOffBandSize;
					float inverseSpan = 1.0F / (leadRad - trailRad);
					float oppositeLowerBound = oppositeTrailRad - fallOffBandSize;
					float oppositeInverseSpan = 1.0F / (oppositeLeadRad - oppositeTrailRad);
					
					for (int y = 0; y < height; y++) {
						int index = y * width;
						// Left half only: the opposite sweep.
						for (int x = 0; x < centerX; x++) {
							float angle = angles[y][x];
							
							if (oppositeLeadRad > angle && angle > oppositeLowerBound) {
								float factor;
								
								if (angle >= oppositeLeadRad) {
									factor = 0.0F;
								} else if (angle <= oppositeTrailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - oppositeTrailRad)
											* oppositeInverseSpan);
								}
								blendPixel(factor, index + x);
							}
						}
						
						// Right half only: the main sweep.
						for (int x = centerX; x < width; x++) {
							float angle = angles[y][x];
							if (leadRad > angle && angle > lowerBound) {
								float factor;
								
								if (angle >= leadRad) {
									factor = 0.0F;
								} else if (angle <= trailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trailRad)
											* inverseSpan);
								}
								blendPixel(factor, index + x);
							}
						}
						
					}
					GeneralPath path = new GeneralPath();
					// The clip is built from quadrant rectangles so that both half-sweeps are
					// redrawn.
					appendQuadrantRects(lead, trail, step,
						path);
					g.setClip(path);
					g.drawImage(image, 0, 0, width, height, null);
					
					if (checkpoint1 != 0L) {
						long checkpoint2 = System.currentTimeMillis() - checkpoint1;
						// As in effect 0, but 210 degrees are spread over the duration, because
						// each half only needs to travel about 180 degrees.
						step = 210.0F / (float) (duration / checkpoint2);
					}
					fallOffBandSize = step * radPerDegree;
					
					lead += step;
					trail += step;
					
					checkpoint1 = System.currentTimeMillis();
				}
				break;
			}
				
			case 2: {
				// sweeps split along the image diagonals
				int diagonal = (int) Math.toDegrees(Math.atan(width * 1.0F / height));
				float lead = 0.0F;
				float trail = -15.0F;
				float sideLead = 180.0F - diagonal;
				// The side band is scaled by the ratio of the side arc to the main arc, so both
				// fronts finish together.
				float sideBand = (2.0F * diagonal + 15.0F) / (180 - diagonal + 15) * 15.0F;
				float sideTrail = sideLead - sideBand;
				float oppositeLead = 180.0F + diagonal;
				float oppositeTrail = oppositeLead - 15.0F;
				// The main front covers 180 - diagonal + 15 degrees and the side front covers 2 ×
				// diagonal + 15, each per unit of degree.
				float mainSpeed = (180.0F - diagonal + 15.0F) * degree;
				float sideSpeed = (2 * diagonal + 15) * degree;
				float radPerDegree = 0.0055555557F * arc;
				
				while (trail <= 180.0 - diagonal && !cancelled) {
					float clampedOppositeLead = oppositeLead >= 361.0F ? 361.0F : oppositeLead;
					// The trail is taken as the lead minus the side band, held at 0.
					float clampedTrail = lead - sideBand <= 0.0F ? 0.0F : lead - sideBand;
					float leadRad = lead * radPerDegree;
					float trailRad = clampedTrail * radPerDegree;
					float sideLeadRad = sideLead * radPerDegree;
					float sideTrailRad = sideTrail * radPerDegree;
					float oppositeLeadRad = clampedOppositeLead * radPerDegree;
					float oppositeTrailRad = oppositeTrail * radPerDegree;
					float band = mainSpeed * radPerDegree;
					
					// Top half: the left quarter uses the opposite sweep and the right quarter
					// uses the main sweep.
					for (int y = 0; y < centerY; y++) {
						int index = y * width;
						for (int x = 0; x < centerX; x++) {
							float angle = angles[y][x];
							if (oppositeLeadRad > angle
									&& angle > oppositeTrailRad - band) {
								float factor;
								if (angle >= oppositeLeadRad) {
									factor = 0.0F;
								} else if (angle <= oppositeTrailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - oppositeTrailRad) / (oppositeLeadRad - oppositeTrailRad));
								}
								blendPixel(factor, index + x);
							}
						}
						
						for (int x = centerX; x < width; x++) {
							float angle = angles[y][x];
							if (leadRad > angle
									&& angle > trailRad - band) {
								float factor;
								if (angle >= leadRad) {
									factor = 0.0F;
								} else if (angle <= trailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trailRad) / (leadRad - trailRad));
								}
								blendPixel(factor, index + x);
							}
						}
					}
					
					for (int y = centerY; y < height; y++) {
						int index = y * width;
						// left and right are the columns where the diagonals cross row y. Below
						// the centre, the band between them belongs to the side sweep. With height
						// 480, width 640 and y 400, left = 80 / 0.75 ≈ 106 and right ≈ 533.
						int left = (int) ((height - y) / aspectRatio);
						int right = (int) (width - (height - y) / aspectRatio);
						for (int x = 0; x < left; x++) {
							float angle = angles[y][x];
							if (oppositeLeadRad > angle
									&& angle > oppositeTrailRad - band) {
								float factor;
								if (angle >= oppositeLeadRad) {
									factor = 0.0F;
								} else if (angle <= oppositeTrailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - oppositeTrailRad) / (oppositeLeadRad - oppositeTrailRad));
								}
								blendPixel(factor, index + x);
							}
						}
						
						for (int x = left; x < right; x++) {
							float angle = angles[y][x];
							if (sideLeadRad > angle
									&& angle > sideTrailRad - band) {
								float factor;
								if (angle >= sideLeadRad) {
									factor = 0.0F;
								} else if (angle <= sideTrailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - sideTrailRad) / (sideLeadRad - sideTrailRad));
								}
								blendPixel(factor, index + x);
							}
						}
						
						for (int x = right; x < width; x++) {
							float angle = angles[y][x];
							if (leadRad > angle
									&& angle > trailRad - band) {
								float factor;
								if (angle >= leadRad) {
									factor = 0.0F;
								} else if (angle <= trailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trailRad) / (leadRad - trailRad));
								}
								blendPixel(factor, index + x);
							}
						}
					}
					
					// No clip is set here, so the whole image is redrawn each frame.
					g.drawImage(image, 0, 0, width, height, null);
					if (checkpoint1 != 0L) {
						long checkpoint2 = System.currentTimeMillis() - checkpoint1;
						float ratio = (float) (duration / checkpoint2);
						// Both arcs are rescaled by the same time ratio, so they stay in
						// proportion and end together.
						mainSpeed = (180 - diagonal + 15) / ratio;
						sideSpeed = (2 * diagonal + 15) / ratio;
					}
					
					float maxBand = mainSpeed * radPerDegree > sideSpeed * radPerDegree ? mainSpeed * radPerDegree : sideSpeed * radPerDegree;
					
					lead += mainSpeed;
					// The next trail is based on the clamped value, not on the old trail.
					trail = clampedTrail + mainSpeed;
					oppositeLead = clampedOppositeLead + mainSpeed;
					oppositeTrail += mainSpeed;
					sideLead += sideSpeed;
					sideTrail += sideSpeed;
					checkpoint1 = System.currentTimeMillis();
				}
				break;
			}
			
			case 3: {
				// four sweeps, one per quadrant
				float lead = 8.0F;
				float trail = -7.0F;
				// Each of the four sweeps only has to cover 90 degrees, so the loop stops once the
				// trail passes 90.
				float step = 150.0F * degree;
				float radPerDegree = 0.0055555557F * arc;
				
				while (trail <= 90.0F && !cancelled) {
					float leadRad = (lead >= 360.0F ? 360.0F : lead) * radPerDegree;
					float trailRad = (trail <= 0.0F ? 0.0F : trail) * radPerDegree;
					// Each offset sweep is shifted by a further 90 degrees and drives one quadrant
					// of the image.
					float lead90Rad = (lead + 90.0F >= 360.0F ? 360.0F : lead + 90.0F) * radPerDegree;
					float trail90Rad = (trail + 90.0F <= 0.0F ? 0.0F : trail + 90.0F) * radPerDegree;
					float lead180Rad = (lead + 180.0F >= 360.0F ? 360.0F : lead + 180.0F) * radPerDegree;
					float trail180Rad = (trail + 180.0F <= 0.0F ? 0.0F : trail + 180.0F) * radPerDegree;
					// The 270-degree sweep is capped at 361 rather than 360, so pixels at exactly
					// 360 are still reached.
					float lead270Rad = (lead + 270.0F >= 361.0F ? 361.0F : lead + 270.0F) * radPerDegree;
					float trail270Rad = (trail + 270.0F <= 0.0F ? 0.0F : trail + 270.0F) * radPerDegree;
					float band = step * radPerDegree;
					
					// The top-left quadrant is driven by the 270 sweep and the top-right by the
					// base sweep.
					for (int y = 0; y < centerY; y++) {
						int index = y * width;
						for (int x = 0; x < centerX; x++) {
							float angle = angles[y][x];
							if (lead270Rad > angle
									&& angle > trail270Rad - band) {
								float factor;
								if (angle >= lead270Rad) {
									factor = 0.0F;
								} else if (angle <= trail270Rad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trail270Rad)
											/ (lead270Rad - trail270Rad));
								}
								blendPixel(factor, index + x);
							}
						}
						
						for (int x = centerX; x < width; x++) {
							float angle = angles[y][x];
							if (leadRad > angle
									&& angle > trailRad - band) {
								float factor;
								if (angle >= leadRad) {
									factor = 0.0F;
								} else if (angle <= trailRad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trailRad)
											/ (leadRad - trailRad));
								}
								blendPixel(factor, index + x);
							}
						}
					}
					
					// The bottom-left quadrant is driven by the 180 sweep and the bottom-right by
					// the 90 sweep.
					for (int y = centerY; y < height; y++) {
						int index = y * width;
						for (int x = 0; x < centerX; x++) {
							float angle = angles[y][x];
							if (lead180Rad > angle
									&& angle > trail180Rad - band) {
								float factor;
								if (angle >= lead180Rad) {
									factor = 0.0F;
								} else if (angle <= trail180Rad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trail180Rad)
											/ (lead180Rad - trail180Rad));
								}
								blendPixel(factor, index + x);
							}
						}
						
						for (int x = centerX; x < width; x++) {
							float angle = angles[y][x];
							if (lead90Rad > angle
									&& angle > trail90Rad - band) {
								float factor;
								if (angle >= lead90Rad) {
									factor = 0.0F;
								} else if (angle <= trail90Rad) {
									factor = 1.0F;
								} else {
									factor = 1.0F - Math.abs((angle - trail90Rad)
											/ (lead90Rad - trail90Rad));
								}
								blendPixel(factor, index + x);
							}
						}
					}
					g.drawImage(image, 0, 0, width, height, null);
					
					if (checkpoint1 != 0L) {
						long checkpoint2 = System.currentTimeMillis() - checkpoint1;
						// 105 degrees are spread over the duration for each quadrant sweep.
						step = 105.0F / (float) (duration / checkpoint2);
					}
					float nextBand = step * radPerDegree;
					
					lead += step;
					trail += step;
					
					checkpoint1 = System.currentTimeMillis();
				}
				break;
			}
			
			case 4: {
				// eight sweeps bounded by the image diagonals; finished pixels take the target directly
				float diagonal = (float) Math.toDegrees(Math.atan(width * 1.0F / height));
				float lead = 0.0F;
				float trail = lead - 10.0F;
				float sideLead = 0.0F;
				// The side fronts cross 90 - diagonal degrees in the time the main fronts cross
				// diagonal, so their band is scaled by the same ratio.
				float sideStep = (90.0F - diagonal) * 10.0F / diagonal;
				float sideTrail = sideLead - sideStep;
				float end = diagonal;
				// The main step is diagonal × degree × 1.8.
				float step = (float) (diagonal * degree * 1.8);
				float radPerDegree = 0.0055555557F * arc;
				
				// The loop ends once the main trail has passed one full diagonal angle.
				while (trail <= end && !cancelled) {
					float leadRad = (lead >= 360.0F ? 360.0F : lead) * radPerDegree;
					float trailRad = (trail <= 0.0F ? 0.0F : trail) * radPerDegree;
					float sideLeadDiagRad = (sideLead + diagonal >= 360.0F ? 360.0F : sideLead + diagonal) * radPerDegree;
					float sideTrailDiagRad = (sideTrail + diagonal <= 0.0F ? 0.0F : sideTrail + diagonal) * radPerDegree;
					float sideLead90Rad = (sideLead + 90.0F >= 360.0F ? 360.0F : sideLead + 90.0F) * radPerDegree;
					float sideTrail90Rad = (sideTrail + 90.0F <= 0.0F ? 0.0F : sideTrail + 90.0F) * radPerDegree;
					float leadMirrorRad = (lead + 180.0F - diagonal >= 360.0F ? 360.0F : lead + 180.0F - diagonal) * radPerDegree;
					float trailMirrorRad = (trail + 180.0F - diagonal <= 0.0F ? 0.0F : trail + 180.0F - diagonal) * radPerDegree;
					float lead180Rad = (lead + 180.0F >= 360.0F ? 360.0F : lead + 180.0F) * radPerDegree;
					float trail180Rad = (trail + 180.0F <= 0.0F ? 0.0F : trail + 180.0F) * radPerDegree;
					float sideLead180DiagRad = (sideLead + 180.0F + diagonal >= 360.0F ? 360.0F : sideLead + 180.0F + diagonal) * radPerDegree;
					float sideTrail180DiagRad = (sideTrail + 180.0F + diagonal <= 0.0F ? 0.0F : sideTrail + 180.0F + diagonal) * radPerDegree;
					float sideLead270Rad = (sideLead + 270.0F >= 360.0F ? 360.0F : sideLead + 270.0F) * radPerDegree;
					float sideTrail270Rad = (sideTrail + 270.0F <= 0.0F ? 0.0F : sideTrail + 270.0F) * radPerDegree;
					float leadFullRad = (360.0F - diagonal + lead >= 360.0F ? 360.0F : 360.0F - diagonal + lead) * radPerDegree;
					float trailFullRad = (360.0F - diagonal + trail <= 0.0F ? 0.0F : 360.0F - diagonal + trail) * radPerDegree;
					
					for (int y = 0; y < centerY; y++) {
						int index = y * width;
						// Above the centre the diagonals cross row y at y / aspectRatio and width
						// - y / aspectRatio. These columns split the row into four sectors, one
						// per sweep.
						int left = (int) (y / aspectRatio);
						int right = (int) (width - y / aspectRatio);
						for (int x = 0; x < left; x++) {
							float angle = angles[y][x];
							if (sideLead270Rad > angle
									&& angle > sideTrail270Rad - fallOffBandSize) {
								// Pixels already behind the trail take the target colour directly,
								// so none are left half-blended when the sweep moves on.
								if (angle < sideTrail270Rad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, sideLead270Rad, sideTrail270Rad), index + x);
								}
							}
						}
						
						for (int x = left; x < centerX; x++) {
							float angle = angles[y][x];
							if (leadFullRad > angle
									&& angle > trailFullRad - fallOffBandSize) {
								if (angle < trailFullRad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, leadFullRad, trailFullRad), index + x);
								}
							}
						}
						
						for (int x = centerX; x < right; x++) {
							float angle = angles[y][x];
							if (leadRad > angle
									&& angle > trailRad - fallOffBandSize) {
								if (angle < trailRad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, leadRad, trailRad), index + x);
								}
							}
						}
						
						for (int x = right; x < width; x++) {
							float angle = angles[y][x];
							if (sideLeadDiagRad > angle
									&& angle > sideTrailDiagRad - fallOffBandSize) {
								if (angle < sideTrailDiagRad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, sideLeadDiagRad, sideTrailDiagRad), index + x);
								}
							}
						}
					}
					
					for (int y = centerY; y < height; y++) {
						int index = y * width;
						int left = (int) ((height - y) / aspectRatio);
						int right = (int) (width - (height - y) / aspectRatio);
						for (int x = 0; x < left; x++) {
							float angle = angles[y][x];
							if (sideLead180DiagRad > angle
									&& angle > sideTrail180DiagRad - fallOffBandSize) {
								if (angle < sideTrail180DiagRad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, sideLead180DiagRad, sideTrail180DiagRad), index + x);
								}
							}
						}
						
						for (int x = left; x < centerX; x++) {
							float angle = angles[y][x];
							if (lead180Rad > angle
									&& angle > trail180Rad - fallOffBandSize) {
								if (angle < trail180Rad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, lead180Rad, trail180Rad), index + x);
								}
							}
						}
						
						for (int x = centerX; x < right; x++) {
							float angle = angles[y][x];
							if (leadMirrorRad > angle
									&& angle > trailMirrorRad - fallOffBandSize) {
								if (angle < trailMirrorRad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, leadMirrorRad, trailMirrorRad), index + x);
								}
							}
						}
						
						for (int x = right; x < width; x++) {
							float angle = angles[y][x];
							if (sideLead90Rad > angle
									&& angle > sideTrail90Rad - fallOffBandSize) {
								if (angle < sideTrail90Rad) {
									outputPixels[index + x] = targetPixels[index + x];
								} else {
									blendPixel(computeFalloff(angle, sideLead90Rad, sideTrail90Rad), index + x);
								}
							}
						}
					}
					
					g.drawImage(image, 0, 0, width, height, null);
					if (checkpoint1 != 0L) {
						long checkpoint2 = System.currentTimeMillis() - checkpoint1;
						float ratio = (float) (duration / checkpoint2);
						step = (diagonal + 10.0F) / ratio;
						// The side step is rescaled from the side arc plus its previous step.
						sideStep = (90.0F - diagonal + sideStep) / ratio;
					}
					
					// The band takes the wider of the two steps, so neither front skips pixels
					// between frames.
					fallOffBandSize = step * radPerDegree > sideStep * radPerDegree ? step * radPerDegree : sideStep * radPerDegree;
					
					lead += step;
					trail += step;
					sideLead += sideStep;
					sideTrail += sideStep;
					checkpoint1 = System.currentTimeMillis();
				}
				break;
			}
			
			default:
				break;
		}
	}
}
