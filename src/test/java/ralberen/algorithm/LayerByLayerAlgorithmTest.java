/*
 * Checks LayerByLayerAlgorithm on twelve cubes per test, scrambled from a Random seeded with 7 so
 * that failures repeat. The goal is either a new engine's pattern or a second scrambled cube, and
 * afterwards the facelet colours must match the goal.
 */
package ralberen.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ralberen.Gui;
import ralberen.gui.MainFrame;
import ralberen.gui.TurnableGraphicsEngine;
import ralberen.model.CubeEvent;
import ralberen.model.CubeInstance;

import java.util.Random;

import org.junit.jupiter.api.Test;

class LayerByLayerAlgorithmTest {

  static void scramble(TurnableGraphicsEngine engine, Random random) {
    // Thirty jumps with arguments drawn from 0..2, -1..1 and -1..1.
    for (int i = 0; i < 30; i++)
      engine.jump(new CubeEvent(random.nextInt(3), random.nextInt(3) - 1, random.nextInt(3) - 1, CubeEvent.SCRAMBLE),
                  null);
  }

  /** Solves scrambled cubes toward the goal that the function makes, and checks the result */
  static void solve(boolean towardScrambledGoal) {
    MainFrame frame = Gui.edt(() -> new MainFrame());
    Random random = new Random(7);
    for (int n = 0; n < 12; n++) {
      CubeInstance instance = Gui.edt(() -> new CubeInstance(frame));
      TurnableGraphicsEngine goal = Gui.edt(() -> new TurnableGraphicsEngine());
      Gui.edt(() -> {
        scramble(instance.graphicsEngine, random);
        if (towardScrambledGoal) scramble(goal, random);
      });
      LayerByLayerAlgorithm algorithm = new LayerByLayerAlgorithm(instance);
      algorithm.init(instance.graphicsEngine.getGraphicsDescriptor(), goal.getGraphicsDescriptor());
      Gui.edt(() -> {
        algorithm.run();
        // The test then waits for the READY state before comparing facelets.
        instance.flush();
      });
      Gui.waitUntil(() -> instance.getState() == CubeInstance.READY);
      assertEquals(Gui.facelets(goal.getGraphicsDescriptor()), Gui.facelets(instance.graphicsEngine.getGraphicsDescriptor()));
    }
  }

  @Test
  void scrambledCubesAreSolved() {
    solve(false);
  }

  @Test
  void cubesAreSolvedTowardAnotherPattern() {
    solve(true);
  }
}
