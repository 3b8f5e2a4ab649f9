package ralberen.algorithm;

import ralberen.model.GraphicsDescriptor;

/**
 * The interface to solving algorithms.
 */
public abstract class Algorithm implements Runnable {

  public Algorithm() {
  }

  /**
   * Initializes a solver algorithm for a new job.
   * 
   * @param grDescSrc source graphics descriptor (cube configuration to solve)
   * @param grDescDest destination graphics descriptor (cube configuration to aim for)
   */
  public abstract void init(GraphicsDescriptor grDescSrc, GraphicsDescriptor grDescDest);
}
