/*
 * Solves a 3x3x3 cube layer by layer by comparing a working model of the cube to be solved,
 * cubies1, with a model of the target state, cubies2, and records every layer turn it makes on
 * cubies1 as an event on the CubeInstance. init fills both models from two GraphicsDescriptor
 * snapshots. run then drives a fixed sequence of phases: center alignment, first-layer edges and
 * corners, a whole-cube flip, middle edges, several passes over the last layer, a flip back, and
 * finally queue optimization and dispatch. Each phase examines one fixed slot, and between calls
 * it turns the same layer of both models by a quarter turn, so every slot of that layer passes the
 * examined position while the two models stay comparable position by position. Pieces are found by
 * id and coordinates, stickers by the world direction their rotated normal points to, and init
 * must run before run.
 */
package ralberen.algorithm;

import ralberen.model.CubeEvent;
import ralberen.model.CubeInstance;
import ralberen.model.GraphicsDescriptor;

import java.util.Arrays;

/**
 * The two Cubie arrays are the whole solving state: every helper reads them by position and only
 * turn and turn2 change them, so a turn applied to both models keeps their positions comparable,
 * while a turn applied to cubies1 alone is a solving move.
 */
public class LayerByLayerAlgorithm extends Algorithm{

	/**
	 * Receives every move through storeEvent and, at the end of run, the calls that optimize and
	 * dispatch the recorded queue.
	 */
	private CubeInstance instance;
	private GraphicsDescriptor start, goal;
	// cubies1 is the cube being solved, cubies2 the goal state it is compared against
	private Cubie[] cubies1=new Cubie[27];
	/**
	 * Both arrays hold 27 cubies; a cubie keeps its array index while turns change its coord, so
	 * array order says nothing about position and every lookup scans coord instead.
	 */
	private Cubie[] cubies2=new Cubie[27];

	/**
	 * Allocates the Cubie objects once; init overwrites their fields in place, so the same objects
	 * serve every init call.
	 */
	public LayerByLayerAlgorithm(CubeInstance instance){
		this.instance=instance;
		for (int i=0;i<27;i++){
			cubies1[i]=new Cubie();
			cubies2[i]=new Cubie();
		}
	}

	/**
	 * Copies ids, coordinates and colors into the cubies' own arrays, so later turns change only
	 * the solver's models and never the descriptors' arrays; index i of start fills cubies1[i] and
	 * index i of goal fills cubies2[i].
	 */
	@Override
	public void init(GraphicsDescriptor start, GraphicsDescriptor goal){
		for (int i=0;i<27;i++){
			cubies1[i].id=start.id[i];
			System.arraycopy(start.coord[i], 0, cubies1[i].coord, 0, 3);
			System.arraycopy(start.colors[i], 0, cubies1[i].colors, 0, 6);
			cubies2[i].id=goal.id[i];
			System.arraycopy(goal.coord[i], 0, cubies2[i].coord, 0, 3);
			System.arraycopy(goal.colors[i], 0, cubies2[i].colors, 0, 6);
			// Normals are rounded to integers because getFacelet compares them with Arrays.equals
			// against exact unit vectors such as U={0,1,0}; a rendered component like 0.9999 or
			// -0.0001 becomes 1 or 0 and then matches.
			for (int j=0;j<6;j++){
				cubies1[i].normal[j][0]=(int)Math.round(start.normal[i][j][0]);
				cubies1[i].normal[j][1]=(int)Math.round(start.normal[i][j][1]);
				cubies1[i].normal[j][2]=(int)Math.round(start.normal[i][j][2]);
				cubies2[i].normal[j][0]=(int)Math.round(goal.normal[i][j][0]);
				cubies2[i].normal[j][1]=(int)Math.round(goal.normal[i][j][1]);
				cubies2[i].normal[j][2]=(int)Math.round(goal.normal[i][j][2]);
			}
		}
	}

	/**
	 * Each phase reads whatever state the previous one left in cubies1, so the phase order
	 * matters. Every loop runs its step four times with a quarter turn of both models in between;
	 * four quarter turns in one direction make a full turn, so the goal model returns to its prior
	 * state after the four turn2 calls.
	 */
	public void run(){
		// Aligns cubies1's centers with the goal's, so that a slot coordinate names the same face
		// in both models.
		position();
		// The first layer is built on the top face: firstSideEdge always works on the goal's edge
		// at (0,1,1) and the color the goal shows on top there.
		for (int i=0;i<4;i++){
			firstSideEdge();
			// turn and turn2 with the same arguments rotate the top layer of both models alike; Y
			// layer 1 with dir -1 maps (x,y,z) to (-z,y,x), so the goal piece at (1,1,0) comes to
			// the examined slot (0,1,1) for the next call.
			turn(Y, 1, -1);
			turn2(Y, 1, -1);
		}
		// Same rotation scheme for the first-layer corners, each examined at the goal slot
		// (-1,1,1).
		for (int i=0;i<4;i++){
			firstSideCorner();
			turn(Y, 1, -1);
			turn2(Y, 1, -1);
		}
		// Half turns of all three Z layers turn both whole models 180 degrees about Z, mapping
		// (x,y,z) to (-x,-y,z); the finished first layer moves from y=1 to y=-1 and the unsolved
		// side comes to the top, where the later phases look. These turns go through turn and are
		// therefore recorded as events too.
		turn(Z, -1, 0);
		turn(Z, 0, 0);
		turn(Z, 1, 0);
		turn2(Z, -1, 0);
		turn2(Z, 0, 0);
		turn2(Z, 1, 0);
		// middle works on the goal slot (-1,0,1); turning only the middle slice of both models, Y
		// layer 0 dir -1, brings the goal piece from (1,0,1) to that slot and leaves the top and
		// the solved bottom layer unmoved.
		for (int i=0;i<4;i++){
			middle();
			turn(Y, 0, -1);
			turn2(Y, 0, -1);
		}
		// Turns only cubies1's top layer until at least two top corners hold the goal's pieces,
		// before the corner passes run.
		lastSidePosition();
		// The last layer is handled in passes, corners first and then edges: a table of
		// whole-layer states, then separate swaps, then separate twists; each pass repeats four
		// times with a synchronized top quarter turn, so every pattern is tested in all four
		// orientations.
		for (int i=0;i<4;i++){
			lastSideCorners();
			turn(Y, 1, -1);
			turn2(Y, 1, -1);
		}
		for (int i=0;i<4;i++){
			lastSideCornerMove();
			turn(Y, 1, -1);
			turn2(Y, 1, -1);
		}
		for (int i=0;i<4;i++){
			lastSideCornerTwist();
			turn(Y, 1, -1);
			turn2(Y, 1, -1);
		}
		for (int i=0;i<4;i++){
			lastSideEdges();
			turn(Y, 1, -1);
			turn2(Y, 1, -1);
		}
		for (int i=0;i<4;i++){
			lastSideEdgeMove();
			turn(Y, 1, -1);
			turn2(Y, 1, -1);
		}
		for (int i=0;i<4;i++){
			lastSideEdgeTwist();
			turn(Y, 1, -1);
			turn2(Y, 1, -1);
		}
		// A second 180-degree turn about Z undoes the first, since two half turns compose to the
		// identity, so both models end in the orientation init gave them.
		turn(Z, -1, 0);
		turn(Z, 0, 0);
		turn(Z, 1, 0);
		turn2(Z, -1, 0);
		turn2(Z, 0, 0);
		turn2(Z, 1, 0);
		// The queue is optimized and dispatched only after every phase has stored its events.
		instance.optimizeEventQueue();
		instance.dispatchNextEvent();
	}

	/**
	 * Moves centers with middle-slice turns on cubies1 only, each recorded as a move: first the
	 * goal's bottom center, then its front center. idByCoord is looked up once per stage, and
	 * after a matching turn the center sits at a position that none of the remaining tests in that
	 * stage check, so at most one turn fires per stage.
	 */
	private void position(){
		int idByCoord=getIdByCoord(cubies2, 0, -1, 0);
		if (idByCoord==getIdByCoord(cubies1, 0, 0, 1))
			turn(X, 0, 1);
		if (idByCoord==getIdByCoord(cubies1, 1, 0, 0))
			turn(Z, 0, -1);
		if (idByCoord==getIdByCoord(cubies1, 0, 0, -1))
			turn(X, 0, -1);
		if (idByCoord==getIdByCoord(cubies1, -1, 0, 0))
			turn(Z, 0, 1);
		// A center on top needs a half turn; dir 0 means 180 degrees in every vectorTurn method.
		if (idByCoord==getIdByCoord(cubies1, 0, 1, 0))
			turn(X, 0, 0);
		// Y turns spin about the vertical axis, so they leave the bottom center at (0,-1,0) in
		// place while the front center is fixed; for example, Y layer 0 dir -1 sends (1,0,0) to
		// (0,0,1).
		idByCoord=getIdByCoord(cubies2, 0, 0, 1);
		if (idByCoord==getIdByCoord(cubies1, 1, 0, 0))
			turn(Y, 0, -1);
		if (idByCoord==getIdByCoord(cubies1, 0, 0, -1))
			turn(Y, 0, 0);
		if (idByCoord==getIdByCoord(cubies1, -1, 0, 0))	
			turn(Y, 0, 1);
	}

	/**
	 * Places the goal's top-front edge and returns, leaving the other three slots to run's
	 * rotation. A branch is chosen by where the piece is and by which face shows the color the
	 * goal has on top at (0,1,1); an edge already in the slot with that color up matches no branch
	 * and gets no turns.
	 */
	private void firstSideEdge(){
		int idByCoord=getIdByCoord(cubies2, 0, 1, 1);
		int indexByCoord=getIndexByCoord(cubies2, 0, 1, 1);
		// facelet is the color that has to end up facing up at (0,1,1).
		int facelet=getFacelet(cubies2[indexByCoord],U);
		int i=0;
		while(i<27&&idByCoord!=cubies1[i].id) i++;
		// cubie is the same object that turn mutates, so its coord always holds the current
		// position; the ifs are independent rather than else-if, so later tests see a piece
		// already moved by an earlier branch.
		Cubie cubie=cubies1[i];
		if (Arrays.equals(cubie.coord,new int[]{0,-1,1})){
			// Example: with the top color facing down at (0,-1,1), a half turn of Z layer 1 maps
			// (x,y) to (-x,-y), moving the piece to (0,1,1) and turning its {0,-1,0} normal into
			// {0,1,0}.
			if (facelet==getFacelet(cubie, D))
				turn(Z, 1, 0);
			else{
				// Otherwise a front quarter turn takes the piece to (-1,0,1); the next three turns
				// shift the top slot to (-1,1,0), raise the piece into it with the left face, and
				// shift the slot back to the front.
				turn(Z, 1, -1);
				turn(Y, 1, -1);
				turn(X, -1, -1);
				turn(Y, 1, 1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{1,-1,0})){
			if (facelet==getFacelet(cubie, D)){
				// Each bottom piece whose top color faces down is first turned under the front, to
				// (0,-1,1), and then raised by the same front half turn; here Y layer -1 dir -1
				// maps (1,-1,0) to (0,-1,1).
				turn(Y, -1, -1);
				turn(Z, 1, 0);
			}
			else{
				turn(X, 1, -1);
				turn(Z, 1, 1);
				turn(X, 1, 1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{0,-1,-1})){
			if (facelet==getFacelet(cubie, D)){
				turn(Y, -1, 0);
				turn(Z, 1, 0);
			}
			else{
				turn(Y, -1, -1);
				turn(X, 1, -1);
				turn(Z, 1, 1);
				turn(X, 1, 1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{-1,-1,0})){
			if (facelet==getFacelet(cubie, D)){
				turn(Y, -1, 1);
				turn(Z, 1, 0);
			}
			else{
				turn(X, -1, -1);
				turn(Z, 1, -1);
				turn(X, -1, 1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{-1,0,1})){
			// A front quarter turn maps (-1,0,1) to (0,1,1) and turns a left-facing sticker up, so
			// that short route is used only when the wanted color faces left; with it facing
			// front, the left-face route is used instead.
			if (facelet==getFacelet(cubie, F)){
				turn(Y, 1, -1);
				turn(X, -1, -1);
				turn(Y, 1, 1);
			}
			else turn(Z, 1, -1);
		}
		if (Arrays.equals(cubie.coord,new int[]{1,0,1})){
			if (facelet==getFacelet(cubie, F)){
				turn(Y, 1, 1);
				turn(X, 1, -1);
				turn(Y, 1, -1);
			}
			else turn(Z, 1, 1);
		}
		if (Arrays.equals(cubie.coord,new int[]{1,0,-1})){
			if (facelet==getFacelet(cubie, B)){
				turn(Y, 1, 1);
				turn(X, 1, 1);
				turn(Y, 1, -1);
			}
			else{
				// For back middle edges whose top color faces sideways, a top half turn takes the
				// slot to (0,1,-1), a Z layer -1 quarter turn lifts the piece from (1,0,-1) or
				// (-1,0,-1) into it, and a second top half turn brings the slot back.
				turn(Y, 1, 0);
				turn(Z, -1, 1);
				turn(Y, 1, 0);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{-1,0,-1})){
			if (facelet==getFacelet(cubie, B)){
				turn(Y, 1, -1);
				turn(X, -1, 1);
				turn(Y, 1, 1);
			}
			else{
				turn(Y, 1, 0);
				turn(Z, -1, -1);
				turn(Y, 1, 0);
			}
		}
		// Top edges in a wrong top slot are lowered and reinserted; with the color up at (1,1,0),
		// a right half turn takes the piece to (1,-1,0), a bottom turn to (0,-1,1), and the front
		// half turn lifts it.
		if (Arrays.equals(cubie.coord,new int[]{1,1,0})){
			if (facelet==getFacelet(cubie, U)){
				turn(X, 1, 0);
				turn(Y, -1, -1);
				turn(Z, 1, 0);
			}
			else{
				turn(X, 1, 1);
				turn(Z, 1, 1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{0,1,-1})){
			if (facelet==getFacelet(cubie, U)){
				turn(Z, -1, 0);
				turn(Y, -1, 0);
				turn(Z, 1, 0);
			}
			else{
				turn(Z, -1, 1);
				turn(Y, 1, -1);
				turn(X, -1, 1);
				turn(Y, 1, 1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{-1,1,0})){
			if (facelet==getFacelet(cubie, U)){
				turn(X, -1, 0);
				turn(Y, -1, 1);
				turn(Z, 1, 0);
			}
			else{
				turn(X, -1, 1);
				turn(Z, 1, -1);
			}
		}
		// Last case, the piece is in its slot but flipped: a front quarter turn takes it to
		// (-1,0,1), and the left-face route brings it back with the color up.
		if (Arrays.equals(cubie.coord,new int[]{0,1,1})&&facelet!=getFacelet(cubie, U)){ 
			turn(Z, 1, 1);
			turn(Y, 1, -1);
			turn(X, -1, -1);
			turn(Y, 1, 1);
		}
	}

	/**
	 * Places the goal's corner at (-1,1,1) with the goal's top color facing up. The branch is
	 * chosen by the piece's position and the face showing that color; a corner already there with
	 * the color up matches no branch.
	 */
	private void firstSideCorner(){
		int idByCoord=getIdByCoord(cubies2, -1, 1, 1);
		int indexByCoord=getIndexByCoord(cubies2, -1, 1, 1);
		// facelet is the goal's top color at (-1,1,1).
		int facelet=getFacelet(cubies2[indexByCoord],U);
		int i=0;
		while(i<27&&idByCoord!=cubies1[i].id) i++;
		// As in firstSideEdge, cubie is the live object, so each if sees the position left by
		// earlier branches.
		Cubie cubie=cubies1[i];
		if (Arrays.equals(cubie.coord,new int[]{-1,-1,1})){
			if (facelet==getFacelet(cubie, D)){
				turn(X, -1, 1);
				turn(Z, 1, -1);
				turn(X, -1, 0);
				turn(Z, 1, 1);
				turn(X, -1, -1);
			}
			else if (facelet==getFacelet(cubie, F)){
				turn(Y, -1, 1);
				turn(X, -1, 1);
				turn(Y, -1, -1);
				turn(X, -1, -1);
			}
			else{
				turn(Y, -1, -1);
				turn(Z, 1, 1);
				turn(Y, -1, 1);
				turn(Z, 1, -1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{1,-1,1})){
			if (facelet==getFacelet(cubie, D)){
				// Same five turns as for (-1,-1,1) with the color down, preceded by a bottom turn
				// that maps (1,-1,1) to (-1,-1,1); the other bottom corners use Y layer -1 with
				// dir 0 or 1 the same way.
				turn(Y, -1, -1);
				turn(X, -1, 1);
				turn(Z, 1, -1);
				turn(X, -1, 0);
				turn(Z, 1, 1);
				turn(X, -1, -1);
			}
			else if (facelet==getFacelet(cubie, F)){
				turn(Y, -1, 0);
				turn(Z, 1, 1);
				turn(Y, -1, 1);
				turn(Z, 1, -1);
			}
			else{
				turn(X, -1, 1);
				turn(Y, -1, -1);
				turn(X, -1, -1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{1,-1,-1})){
			if (facelet==getFacelet(cubie, D)){
				turn(Y, -1, 0);
				turn(X, -1, 1);
				turn(Z, 1, -1);
				turn(X, -1, 0);
				turn(Z, 1, 1);
				turn(X, -1, -1);
			}
			else if (facelet==getFacelet(cubie, B)){
				turn(Y, -1, -1);
				turn(X, -1, 1);
				turn(Y, -1, -1);
				turn(X, -1, -1);
			}
			else{
				turn(Y, -1, 1);
				turn(Z, 1, 1);
				turn(Y, -1, 1);
				turn(Z, 1, -1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{-1,-1,-1})){
			if (facelet==getFacelet(cubie, D)){
				turn(Y, -1, 1);
				turn(X, -1, 1);
				turn(Z, 1, -1);
				turn(X, -1, 0);
				turn(Z, 1, 1);
				turn(X, -1, -1);
			}
			else if (facelet==getFacelet(cubie, B)){
				turn(Z, 1, 1);
				turn(Y, -1, 1);
				turn(Z, 1, -1);
			}
			else {
				turn(Y, -1, 0);
				turn(X, -1, 1);
				turn(Y, -1, -1);
				turn(X, -1, -1);
			}
		}
		// The corner is in its slot but twisted: the face showing the top color picks one of two
		// seven-turn sequences, and with the color already up no branch runs.
		if (Arrays.equals(cubie.coord,new int[]{-1,1,1})){
			if (facelet==getFacelet(cubie, F)){
				turn(X, -1, 1);
				turn(Y, -1, -1);
				turn(X, -1, -1);
				turn(Y, -1, 1);
				turn(X, -1, 1);
				turn(Y, -1, -1);
				turn(X, -1, -1);
			}
			else if (facelet==getFacelet(cubie, L)){
				turn(Z, 1, 1);
				turn(Y, -1, 1);
				turn(Z, 1, -1);
				turn(Y, -1, -1);
				turn(Z, 1, 1);
				turn(Y, -1, 1);
				turn(Z, 1, -1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{1,1,1})){
			if (facelet==getFacelet(cubie, U)){
				turn(X, 1, 1);
				turn(Y, -1, 1);
				turn(X, 1, -1);
				turn(X, -1, 1);
				turn(Y, -1, -1);
				turn(X, -1, -1);
			}
			else if (facelet==getFacelet(cubie, F)){
				turn(X, 1, 1);
				turn(Y, -1, 1);
				turn(X, 1, -1);
				turn(Y, -1, 0);
				turn(Z, 1, 1);
				turn(Y, -1, 1);
				turn(Z, 1, -1);
			}
			else{
				// X layer 0 holds no corners; dir -1 parks the placed edge from (0,1,1) at
				// (0,1,-1), out of the front turn's reach, while Z layer 1 dir 1 takes (1,1,1) to
				// (-1,1,1) and turns its right-facing sticker up, and X layer 0 dir 1 brings the
				// edge back.
				turn(X, 0, -1);
				turn(Z, 1, 1);
				turn(X, 0, 1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{1,1,-1})){
			if (facelet==getFacelet(cubie, U)){
				turn(Z, -1, -1);
				turn(Z, 1, 1);
				turn(Y, -1, 0);
				turn(Z, 1, -1);
				turn(Z, -1, 1);
			}
			else if (facelet==getFacelet(cubie, B)){
				turn(Z, -1, -1);
				turn(X, -1, 1);
				turn(Y, -1, 0);
				turn(X, -1, -1);
				turn(Z, -1, 1);
			}
			else{
				turn(Z, -1, -1);
				turn(Y, -1, 1);
				turn(Z, -1, 1);
				turn(Z, 1, 1);
				turn(Y, -1, 0);
				turn(Z, 1, -1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{-1,1,-1})){
			if (facelet==getFacelet(cubie, U)){
				turn(Z, -1, 1);
				turn(Y, -1, 0);
				turn(Z, -1, -1);
				turn(X, -1, 1);
				turn(Y, -1, -1);
				turn(X, -1, -1);
			}
			else if (facelet==getFacelet(cubie, B)){
				// Same slice pattern about Z: the left quarter turn, X layer -1 dir 1, maps
				// (-1,1,-1) to (-1,1,1) and turns the back-facing sticker up, between two opposite
				// middle-slice turns.
				turn(Z, 0, -1);
				turn(X, -1, 1);
				turn(Z, 0, 1);
			}
			else{
				turn(Z, -1, 1);
				turn(Y, -1, -1);
				turn(Z, -1, -1);
				turn(Y, -1, 0);
				turn(X, -1, 1);
				turn(Y, -1, -1);
				turn(X, -1, -1);
			}
		}
	}

	/**
	 * Places the goal's left-front middle edge at (-1,0,1) with the goal's front color facing
	 * front, on the flipped cube whose unsolved side is on top. From the top layer, a piece goes
	 * in with one of two seven-turn sequences, picked by which way the color faces; pieces in a
	 * wrong or flipped middle slot get longer sequences.
	 */
	private void middle(){
		int idByCoord=getIdByCoord(cubies2, -1, 0, 1);
		int indexByCoord=getIndexByCoord(cubies2, -1, 0, 1);
		int facelet=getFacelet(cubies2[indexByCoord],F);
		int i=0;
		while(i<27&&idByCoord!=cubies1[i].id) i++;
		Cubie cubie=cubies1[i];
		// Flipped in place: the first seven turns are the sequence of the (-1,1,0) branch with the
		// color up, and the last seven are the sequence of the (0,1,1) branch with the color
		// sideways.
		if (Arrays.equals(cubie.coord,new int[]{-1,0,1})&&facelet!=getFacelet(cubie, F)){
			turn(Z, -1, 1);
			turn(X, -1, 0);
			turn(Y, 1, -1);
			turn(X, -1, 1);
			turn(Y, 1, 1);
			turn(X, -1, 0);
			turn(Z, -1, -1);
			turn(X, 1, 1);
			turn(Z, 1, 0);
			turn(Y, 1, 1);
			turn(Z, 1, 1);
			turn(Y, 1, -1);
			turn(Z, 1, 0);
			turn(X, 1, -1);
		}
		if (Arrays.equals(cubie.coord,new int[]{1,0,1})){
			if (facelet==getFacelet(cubie, F)){
				// Trace: the front turn moves the piece to (0,-1,1), the slice turn parks it at
				// (0,-1,-1) while the front half-turns, and the inverse slice and a last front
				// turn bring it to (0,-1,1) and then to (-1,0,1).
				turn(Z, 1, -1);
				turn(X, 0, 1);
				turn(Z, 1, 0);
				turn(X, 0, -1);
				turn(Z, 1, -1);
			}
			else{
				turn(Z, -1, -1);
				turn(X, 1, 0);
				turn(Y, 1, 1);
				turn(X, 1, 1);
				turn(Y, 1, -1);
				turn(X, 1, 0);
				turn(Z, -1, 1);
				turn(X, 1, 1);
				turn(Z, 1, 0);
				turn(Y, 1, 1);
				turn(Z, 1, 1);
				turn(Y, 1, -1);
				turn(Z, 1, 0);
				turn(X, 1, -1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{1,0,-1})){
			if (facelet==getFacelet(cubie, B)){
				turn(Z, 1, -1);
				turn(X, 1, 0);
				turn(Y, 1, -1);
				turn(X, 1, -1);
				turn(Y, 1, 1);
				turn(X, 1, 0);
				turn(Z, 1, 1);
				turn(Y, 1, 1);
				turn(Z, -1, 1);
				turn(X, -1, 0);
				turn(Y, 1, -1);
				turn(X, -1, 1);
				turn(Y, 1, 1);
				turn(X, -1, 0);
				turn(Z, -1, -1);
			}
			else{
				turn(Z, 1, -1);
				turn(X, 1, 0);
				turn(Y, 1, -1);
				turn(X, 1, -1);
				turn(Y, 1, 1);
				turn(X, 1, 0);
				turn(Z, 1, 1);
				turn(Y, 1, 0);
				turn(X, 1, 1);
				turn(Z, 1, 0);
				turn(Y, 1, 1);
				turn(Z, 1, 1);
				turn(Y, 1, -1);
				turn(Z, 1, 0);
				turn(X, 1, -1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{-1,0,-1})){
			if (facelet==getFacelet(cubie, B)){
				turn(X, -1, -1);
				turn(Z, 0, 1);
				turn(X, -1, 0);
				turn(Z, 0, -1);
				turn(X, -1, -1);
			}
			else{
				turn(X, 1, -1);
				turn(Z, -1, 0);
				turn(Y, 1, -1);
				turn(Z, -1, 1);
				turn(Y, 1, 1);
				turn(Z, -1, 0);
				turn(X, 1, 1);
				turn(Z, -1, 1);
				turn(X, -1, 0);
				turn(Y, 1, -1);
				turn(X, -1, 1);
				turn(Y, 1, 1);
				turn(X, -1, 0);
				turn(Z, -1, -1);
			}
		}
		// With the front color facing up, a top turn first lines the piece up for the left-face
		// sequence; that turn is dir -1, 0 or 1 for (0,1,1), (1,1,0) and (0,1,-1), and is absent
		// for (-1,1,0).
		if (Arrays.equals(cubie.coord,new int[]{0,1,1})){
			if (facelet==getFacelet(cubie, U)){
				turn(Y, 1, -1);
				turn(Z, -1, 1);
				turn(X, -1, 0);
				turn(Y, 1, -1);
				turn(X, -1, 1);
				turn(Y, 1, 1);
				turn(X, -1, 0);
				turn(Z, -1, -1);
			}
			else{
				turn(X, 1, 1);
				turn(Z, 1, 0);
				turn(Y, 1, 1);
				turn(Z, 1, 1);
				turn(Y, 1, -1);
				turn(Z, 1, 0);
				turn(X, 1, -1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{1,1,0})){
			if (facelet==getFacelet(cubie, U)){
				turn(Y, 1, 0);
				turn(Z, -1, 1);
				turn(X, -1, 0);
				turn(Y, 1, -1);
				turn(X, -1, 1);
				turn(Y, 1, 1);
				turn(X, -1, 0);
				turn(Z, -1, -1);
			}
			else{
				turn(Y, 1, -1);
				turn(X, 1, 1);
				turn(Z, 1, 0);
				turn(Y, 1, 1);
				turn(Z, 1, 1);
				turn(Y, 1, -1);
				turn(Z, 1, 0);
				turn(X, 1, -1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{0,1,-1})){
			if (facelet==getFacelet(cubie, U)){
				turn(Y, 1, 1);
				turn(Z, -1, 1);
				turn(X, -1, 0);
				turn(Y, 1, -1);
				turn(X, -1, 1);
				turn(Y, 1, 1);
				turn(X, -1, 0);
				turn(Z, -1, -1);
			}
			else{
				turn(Y, 1, 0);
				turn(X, 1, 1);
				turn(Z, 1, 0);
				turn(Y, 1, 1);
				turn(Z, 1, 1);
				turn(Y, 1, -1);
				turn(Z, 1, 0);
				turn(X, 1, -1);
			}
		}
		if (Arrays.equals(cubie.coord,new int[]{-1,1,0})){
			if (facelet==getFacelet(cubie, U)){
				turn(Z, -1, 1);
				turn(X, -1, 0);
				turn(Y, 1, -1);
				turn(X, -1, 1);
				turn(Y, 1, 1);
				turn(X, -1, 0);
				turn(Z, -1, -1);
			}
			else{
				turn(Y, 1, 1);
				turn(X, 1, 1);
				turn(Z, 1, 0);
				turn(Y, 1, 1);
				turn(Z, 1, 1);
				turn(Y, 1, -1);
				turn(Z, 1, 0);
				turn(X, 1, -1);
			}
		}
	}

	/**
	 * Only cubies1 is turned here, so each pass tries the next rotation of the top layer against
	 * the fixed goal; the loop is left only when count reaches at least two.
	 */
	private void lastSidePosition(){
		while(true){
			int count=0;
			// Ids only: a corner in the right place counts even if it is twisted.
			if (equalCubieIgnoreTwist(-1, 1, 1, -1, 1, 1)) count++;
			if (equalCubieIgnoreTwist(1, 1, 1, 1, 1, 1)) count++;
			if (equalCubieIgnoreTwist(1, 1, -1, 1, 1, -1)) count++;
			if (equalCubieIgnoreTwist(-1, 1, -1, -1, 1, -1)) count++;
			if (count>=2) break;
			else turn(Y,1,-1);
		}
	}

	/**
	 * Exchanges two top corners when exactly they are swapped relative to the goal, tested by id
	 * with twist ignored; the second if sees the state left by the first.
	 */
	private void lastSideCornerMove(){
		// Diagonal swap: (1,1,1) holds the goal's (-1,1,-1) piece and (-1,1,-1) holds the goal's
		// (1,1,1) piece.
		if (equalCubieIgnoreTwist(1, 1, 1, -1, 1, -1)&&equalCubieIgnoreTwist(-1, 1, -1, 1, 1, 1)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
		}
		// Front pair swap: (-1,1,1) and (1,1,1) hold each other's goal pieces.
		if (equalCubieIgnoreTwist(-1,1,1,1,1,1)&&equalCubieIgnoreTwist(1,1,1,-1,1,1)){
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(Z,-1,1);
			turn(Y,1,-1);
			turn(Z,1,1);
			turn(Y,1,0);
		}
	}

	/**
	 * Tests sticker colors only, not ids: equalFacelet(1,1,1,R,U) holds when the sticker facing
	 * right at (1,1,1) has the color the goal shows on top there. Each pattern lists which corners
	 * show that color on which side, and the ifs run in order on the live state.
	 */
	private void lastSideCornerTwist(){
		if (equalFacelet(1,1,1,R,U)&&equalFacelet(-1,1,-1,B,U)){
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
		}
		if (equalFacelet(-1,1,1,F,U)&&equalFacelet(-1,1,-1,B,U)){
			turn(Z,1,0);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,1);
		}
		if (equalFacelet(1,1,1,R,U)&&equalFacelet(1,1,-1,R,U)){
			turn(Z,-1,1);
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,-1,-1);
		}
		if (equalFacelet(-1,1,1,F,U)&&equalFacelet(1,1,1,R,U)&&equalFacelet(-1,1,-1,L,U)){
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,0);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,1);
		}
		if (equalFacelet(-1,1,1,L,U)&&equalFacelet(1,1,1,F,U)&&equalFacelet(-1,1,-1,B,U)){
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Y,1,-1);
			turn(Z,1,0);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,1);
			turn(Y,1,1);
		}
	}

	/**
	 * Fixes edge permutations in the top layer, tested by id with flips ignored; each if sees the
	 * state left by the ones before it.
	 */
	private void lastSideEdgeMove(){
		// Three-cycle: (1,1,0) holds the goal's (0,1,1) piece, (-1,1,0) holds the goal's (1,1,0)
		// piece, and (0,1,1) holds the goal's (-1,1,0) piece; the next if is the opposite cycle.
		if (equalCubieIgnoreTwist(1,1,0,0,1,1)&&equalCubieIgnoreTwist(-1,1,0,1,1,0)&&equalCubieIgnoreTwist(0,1,1,-1,1,0)){
			turn(Z,1,0);
			turn(Y,1,-1);
			turn(X,0,-1);
			turn(Y,1,0);
			turn(X,0,1);
			turn(Y,1,-1);
			turn(Z,1,0);
		}
		if (equalCubieIgnoreTwist(-1,1,0,0,1,1)&&equalCubieIgnoreTwist(0,1,1,1,1,0)&&equalCubieIgnoreTwist(1,1,0,-1,1,0)){
			turn(Z,1,0);
			turn(Y,1,1);
			turn(X,0,-1);
			turn(Y,1,0);
			turn(X,0,1);
			turn(Y,1,1);
			turn(Z,1,0);
		}
		// Adjacent pairs exchanged: front with right, and back with left.
		if (equalCubieIgnoreTwist(0,1,1,1,1,0)&&equalCubieIgnoreTwist(1,1,0,0,1,1)&&equalCubieIgnoreTwist(0,1,-1,-1,1,0)&&equalCubieIgnoreTwist(-1,1,0,0,1,-1)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,0);
			turn(X,-1,-1);
			turn(Y,1,1);
			turn(X,-1,1);
			turn(Y,1,-1);
			turn(Z,1,-1);
		}
		// Opposite pairs exchanged: front with back, and right with left.
		if (equalCubieIgnoreTwist(0,1,1,0,1,-1)&&equalCubieIgnoreTwist(0,1,-1,0,1,1)&&equalCubieIgnoreTwist(1,1,0,-1,1,0)&&equalCubieIgnoreTwist(-1,1,0,1,1,0)){
			turn(X,1,-1);
			turn(X,-1,1);
			turn(Y,1,0);
			turn(X,1,1);
			turn(X,-1,-1);
			turn(Z,1,1);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(Z,-1,1);
		}
	}

	/**
	 * Tests sticker colors only, for top edges that show the goal's top color sideways.
	 */
	private void lastSideEdgeTwist(){
		// Front and right edges both flipped.
		if (equalFacelet(0,1,1,F,U)&&equalFacelet(1,1,0,R,U)){
			turn(X,1,1);
			turn(Y,1,0);
			turn(X,1,0);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(X,1,1);
			turn(Y,1,0);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Z,1,1);
			turn(X,-1,-1);
		}
		// Right and left edges both flipped; the sequence alternates the top and the middle Z
		// slice, four times with dir -1 and then four times with dir 1.
		if (equalFacelet(1,1,0,R,U)&&equalFacelet(-1,1,0,L,U)){
			turn(Y,1,-1);
			turn(Z,0,-1);
			turn(Y,1,-1);
			turn(Z,0,-1);
			turn(Y,1,-1);
			turn(Z,0,-1);
			turn(Y,1,-1);
			turn(Z,0,-1);
			turn(Y,1,1);
			turn(Z,0,1);
			turn(Y,1,1);
			turn(Z,0,1);
			turn(Y,1,1);
			turn(Z,0,1);
			turn(Y,1,1);
			turn(Z,0,1);
		}
	}

	/**
	 * A table of last-layer corner states: each condition names, for every corner, which goal
	 * piece sits there and which sticker shows the goal's top color, with one sequence per state.
	 * The ifs run in order on the live state, so a sequence can leave a state that a later
	 * condition in the same call also matches.
	 */
	private void lastSideCorners(){
		// Reading a condition: equalCubie(1,1,-1) means that corner is fully solved, and
		// equalCubieAndFacelet(1,1,1,R,U) means the right piece is at (1,1,1) with its
		// right-facing sticker showing the goal's top color.
		if (equalCubie(1,1,-1)&&equalCubie(-1,1,1)&&equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,-1,B,U)){
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,-1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
		}
		if (equalCubie(-1,1,1)&&equalCubie(-1,1,-1)&&equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(1,1,-1,R,U)){
			turn(Z,-1,1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(Z,-1,0);
			turn(Y,1,1);
			turn(Z,-1,1);
			turn(Y,1,1);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(Z,-1,1);
		}
		if (equalCubie(1,1,-1)&&equalCubie(-1,1,-1)&&equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,1,L,U)){
			turn(X,-1,1);
			turn(Y,1,0);
			turn(X,-1,-1);
			turn(Y,1,1);
			turn(X,-1,1);
			turn(Y,1,1);
			turn(X,-1,0);
			turn(Y,1,0);
			turn(X,-1,1);
			turn(Y,1,-1);
			turn(X,-1,-1);
			turn(Y,1,-1);
			turn(X,-1,1);
		}
		if (equalCubie(1,1,1)&&equalCubieAndFacelet(1,1,-1,R,U)&&equalCubieAndFacelet(-1,1,-1,B,U)&&equalCubieAndFacelet(-1,1,1,L,U)){
			turn(Z,-1,1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(Z,-1,-1);
			turn(Y,1,0);
		}
		if (equalCubie(1,1,-1)&&equalCubieAndFacelet(-1,1,-1,L,U)&&equalCubieAndFacelet(-1,1,1,F,U)&&equalCubieAndFacelet(1,1,1,R,U)){
			turn(Z,1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(Y,1,0);
		}
		if (equalCubieAndFacelet(1,1,1,F,U)&&equalCubieAndFacelet(1,1,-1,B,U)&&equalCubieAndFacelet(-1,1,-1,B,U)&&equalCubieAndFacelet(-1,1,1,F,U)){
			turn(Z,-1,1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,1);
			turn(Y,1,1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(Z,-1,-1);
		}
		// Here the four-turn block X,1,-1 / Y,1,-1 / X,1,1 / Y,1,1 runs twice between a front
		// quarter turn and its inverse; the case at the later three-block sequence repeats it
		// three times.
		if (equalCubieAndFacelet(1,1,1,F,U)&&equalCubieAndFacelet(1,1,-1,B,U)&&equalCubieAndFacelet(-1,1,-1,L,U)&&equalCubieAndFacelet(-1,1,1,L,U)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,1);
		}
		// The eight-argument form compares across positions:
		// equalCubieAndFacelet(1,1,1,U,-1,1,-1,U) means (1,1,1) holds the goal's (-1,1,-1) piece
		// and its top sticker shows the color the goal has on top at (-1,1,-1).
		if (equalCubie(1,1,-1)&&equalCubie(-1,1,1)&&equalCubieAndFacelet(1,1,1,U,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,U,1,1,1,U)){
			turn(X,-1,1);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Y,1,1);
			turn(X,-1,1);
			turn(Y,1,0);
			turn(Z,-1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(X,-1,-1);
		}
		if (equalCubie(1,1,-1)&&equalCubie(-1,1,1)&&equalCubieAndFacelet(1,1,1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,1,U)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Z,1,0);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(X,-1,0);
			turn(Y,1,-1);
			turn(X,-1,1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(-1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(1,1,1,R,1,1,1,U)&&equalCubieAndFacelet(-1,1,1,U,1,1,-1,U)&&equalCubieAndFacelet(1,1,-1,U,-1,1,1,U)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Z,1,0);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(X,-1,0);
			turn(Y,1,-1);
			turn(X,-1,1);
			turn(Y,1,-1);
		}
		if (equalCubie(1,1,-1)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,1,U,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,1,U)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
		}
		if (equalCubie(1,1,1)&&equalCubieAndFacelet(-1,1,-1,L,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,1,L,1,1,-1,U)&&equalCubieAndFacelet(1,1,-1,U,-1,1,1,U)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,1);
		}
		if (equalCubie(1,1,-1)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,1,U)){
			turn(Z,-1,-1);
			turn(X,-1,1);
			turn(Y,1,-1);
			turn(Z,1,-1);
			turn(Y,1,0);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,0);
		}
		if (equalCubie(-1,1,-1)&&equalCubieAndFacelet(1,1,1,R,1,1,1,U)&&equalCubieAndFacelet(-1,1,1,L,1,1,-1,U)&&equalCubieAndFacelet(1,1,-1,U,-1,1,1,U)){
			turn(Z,-1,-1);
			turn(X,-1,1);
			turn(Y,1,-1);
			turn(Z,1,-1);
			turn(Y,1,0);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,0);
			turn(Y,1,0);
		}
		if (equalCubieAndFacelet(1,1,-1,R,U)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,1,F,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,U,1,1,1,U)){
			turn(Z,-1,1);
			turn(Y,1,-1);
			turn(X,-1,1);
			turn(Y,1,1);
			turn(X,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(Z,-1,-1);
			turn(Y,1,1);
		}
		if (equalCubie(-1,1,-1)&&equalCubieAndFacelet(1,1,1,F,1,1,1,U)&&equalCubieAndFacelet(-1,1,1,L,1,1,-1,U)&&equalCubieAndFacelet(1,1,-1,R,-1,1,1,U)){
			turn(Z,-1,1);
			turn(Y,1,-1);
			turn(X,-1,1);
			turn(Y,1,1);
			turn(X,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(Z,-1,-1);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(1,1,-1,B,U)&&equalCubie(-1,1,1)&&equalCubieAndFacelet(1,1,1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,1,U)){
			turn(Z,1,1);
			turn(Y,1,1);
			turn(X,-1,-1);
			turn(Y,1,-1);
			turn(X,-1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(-1,1,-1,L,-1,1,-1,U)&&equalCubieAndFacelet(1,1,1,R,1,1,1,U)&&equalCubieAndFacelet(-1,1,1,U,1,1,-1,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,1,U)){
			turn(Z,1,1);
			turn(Y,1,1);
			turn(X,-1,-1);
			turn(Y,1,-1);
			turn(X,-1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(1,1,-1,B,U)&&equalCubieAndFacelet(-1,1,1,F,U)&&equalCubieAndFacelet(1,1,1,F,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,1,U)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(-1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(1,1,1,F,1,1,1,U)&&equalCubieAndFacelet(-1,1,1,F,1,1,-1,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,1,U)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(1,1,-1,B,U)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,1,U)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,-1);
			turn(Z,1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(-1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(1,1,1,R,1,1,1,U)&&equalCubieAndFacelet(-1,1,1,L,1,1,-1,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,1,U)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,-1);
			turn(Z,1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
		}
		// Both front corners solved while the back corners hold each other's goal pieces with
		// their top colors up.
		if (equalCubie(1,1,1)&&equalCubie(-1,1,1)&&equalCubieAndFacelet(1,1,-1,U,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,U,1,1,-1,U)){
			turn(X,1,-1);
			turn(Z,-1,-1);
			turn(X,1,-1);
			turn(Z,1,0);
			turn(X,1,1);
			turn(Z,-1,1);
			turn(X,1,-1);
			turn(Z,1,0);
			turn(X,1,0);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,F,U)&&equalCubieAndFacelet(-1,1,1,F,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,-1,U)){
			turn(Z,-1,1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,1);
			turn(Y,1,-1);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,1);
			turn(Z,1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,-1,U)){
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(Z,-1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(Z,-1,-1);
			turn(Y,1,1);
			turn(Z,-1,1);
			turn(Y,1,1);
			turn(Z,-1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,-1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,-1,U)){
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,0);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Z,1,1);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,F,U)&&equalCubieAndFacelet(-1,1,1,F,U)&&equalCubieAndFacelet(1,1,-1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,-1,U)){
			turn(X,-1,1);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Z,1,0);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(1,1,1,F,U)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,-1,U)){
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(Z,-1,1);
			turn(Y,1,1);
			turn(Z,-1,0);
			turn(X,1,1);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(Z,-1,-1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,1,F,U)&&equalCubieAndFacelet(1,1,-1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,-1,U)){
			turn(X,-1,-1);
			turn(Y,1,1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,0);
			turn(X,-1,1);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(Z,-1,1);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,U,U)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,U,1,1,-1,U)){
			turn(X,1,1);
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(X,1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,1,U,U)&&equalCubieAndFacelet(1,1,-1,U,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,-1,U)){
			turn(X,-1,1);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Y,1,1);
			turn(X,-1,1);
			turn(Y,1,-1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(X,-1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,U,U)&&equalCubieAndFacelet(-1,1,1,F,U)&&equalCubieAndFacelet(1,1,-1,U,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,-1,U)){
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(Y,1,-1);
			turn(X,1,-1);
			turn(Y,1,1);
			turn(X,1,1);
			turn(Z,1,1);
			turn(X,1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,F,U)&&equalCubieAndFacelet(-1,1,1,U,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,U,1,1,-1,U)){
			turn(X,-1,1);
			turn(Y,1,-1);
			turn(Z,1,1);
			turn(Y,1,1);
			turn(X,-1,-1);
			turn(Y,1,-1);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(X,-1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,U,U)&&equalCubieAndFacelet(-1,1,1,F,U)&&equalCubieAndFacelet(1,1,-1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,U,1,1,-1,U)){
			turn(X,1,-1);
			turn(Y,1,0);
			turn(X,1,-1);
			turn(Y,-1,1);
			turn(X,1,1);
			turn(Y,1,0);
			turn(X,1,-1);
			turn(Y,-1,-1);
			turn(X,1,0);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,1,U,U)&&equalCubieAndFacelet(1,1,-1,U,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,-1,U)){
			turn(X,-1,-1);
			turn(Y,1,0);
			turn(X,-1,-1);
			turn(Y,-1,-1);
			turn(X,-1,1);
			turn(Y,1,0);
			turn(X,-1,-1);
			turn(Y,-1,1);
			turn(X,-1,0);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(1,1,1,U,U)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,-1,U,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,-1,U)){
			turn(Z,1,0);
			turn(Y,-1,1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(Y,-1,-1);
			turn(Z,1,1);
			turn(Y,1,0);
			turn(Z,1,1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,1,U,U)&&equalCubieAndFacelet(1,1,-1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,U,1,1,-1,U)){
			turn(Z,1,0);
			turn(Y,-1,-1);
			turn(Z,1,-1);
			turn(Y,1,0);
			turn(Z,1,1);
			turn(Y,-1,1);
			turn(Z,1,-1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,U,U)&&equalCubieAndFacelet(-1,1,1,U,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,-1,U)){
			turn(Z,-1,1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(X,-1,-1);
			turn(Y,1,-1);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(Y,1,0);
		}
		if (equalCubieAndFacelet(1,1,1,U,U)&&equalCubieAndFacelet(-1,1,1,U,U)&&equalCubieAndFacelet(1,1,-1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,-1,U)){
			turn(X,1,1);
			turn(Y,1,-1);
			turn(X,-1,-1);
			turn(Y,1,1);
			turn(X,1,-1);
			turn(X,-1,1);
			turn(Y,1,0);
			turn(X,-1,-1);
			turn(Y,1,1);
			turn(X,-1,1);
			turn(Y,1,0);
		}
		if (equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,-1,U,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,U,1,1,-1,U)){
			turn(Z,1,-1);
			turn(X,1,1);
			turn(Y,-1,-1);
			turn(X,1,-1);
			turn(Y,1,0);
			turn(X,1,1);
			turn(Y,-1,1);
			turn(X,1,-1);
			turn(Y,1,0);
			turn(Z,1,1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(1,1,1,F,U)&&equalCubieAndFacelet(-1,1,1,F,U)&&equalCubieAndFacelet(1,1,-1,U,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,U,1,1,-1,U)){
			turn(X,1,-1);
			turn(Y,1,0);
			turn(Z,-1,-1);
			turn(Y,-1,-1);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(Z,-1,-1);
			turn(Y,-1,1);
			turn(Z,-1,1);
			turn(X,1,1);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,1,F,U)&&equalCubieAndFacelet(1,1,-1,U,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,-1,U)){
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(Z,-1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,0);
		}
		if (equalCubieAndFacelet(1,1,1,F,U)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,-1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,U,1,1,-1,U)){
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(Z,1,1);
			turn(Y,1,1);
			turn(Z,-1,1);
			turn(Y,1,0);
		}
		if (equalCubieAndFacelet(1,1,1,F,U)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,-1,U,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,-1,U)){
			turn(X,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(Z,-1,1);
			turn(X,1,1);
			turn(Z,-1,-1);
			turn(X,1,-1);
			turn(Y,1,0);
			turn(X,1,1);
			turn(Z,-1,1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,1,F,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,U,1,1,-1,U)){
			turn(X,-1,-1);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(Z,-1,-1);
			turn(X,-1,1);
			turn(Z,-1,1);
			turn(X,-1,-1);
			turn(Y,1,0);
			turn(X,-1,1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,U,U)&&equalCubieAndFacelet(-1,1,1,L,U)&&equalCubieAndFacelet(1,1,-1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,-1,U)){
			turn(X,1,-1);
			turn(Z,-1,-1);
			turn(X,1,1);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(Z,-1,-1);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(1,1,1,R,U)&&equalCubieAndFacelet(-1,1,1,U,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,-1,U)){
			turn(X,-1,-1);
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(Z,-1,1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(1,1,1,U,U)&&equalCubieAndFacelet(-1,1,1,F,U)&&equalCubieAndFacelet(1,1,-1,B,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,L,1,1,-1,U)){
			turn(X,1,-1);
			turn(Y,1,0);
			turn(X,1,1);
			turn(Y,1,0);
			turn(X,1,1);
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Z,1,1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(1,1,1,F,U)&&equalCubieAndFacelet(-1,1,1,U,U)&&equalCubieAndFacelet(1,1,-1,R,-1,1,-1,U)&&equalCubieAndFacelet(-1,1,-1,B,1,1,-1,U)){
			turn(X,-1,-1);
			turn(Y,1,0);
			turn(X,-1,1);
			turn(Y,1,0);
			turn(X,-1,1);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Z,1,-1);
			turn(Y,1,-1);
		}
	}

	/**
	 * A table of last-layer edge states read the same way as in lastSideCorners, with equalCubie
	 * marking an edge that is fully solved; the ifs run in order on the live state.
	 */
	private void lastSideEdges(){
		// Front and back edges solved; right and left in place but both flipped.
		if (equalCubie(0,1,-1)&&equalCubie(0,1,1)&&equalCubieAndFacelet(1,1,0,R,U)&&equalCubieAndFacelet(-1,1,0,L,U)){
			turn(Z,1,-1);
			turn(Z,-1,-1);
			turn(X,1,1);
			turn(Y,1,-1);
			turn(Z,1,1);
			turn(X,1,-1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(X,-1,-1);
			turn(Y,1,-1);
		}
		if (equalCubie(0,1,-1)&&equalCubie(-1,1,0)&&equalCubieAndFacelet(1,1,0,R,U)&&equalCubieAndFacelet(0,1,1,F,U)){
			turn(X,1,1);
			turn(Y,1,0);
			turn(X,1,0);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(X,1,1);
			turn(Y,1,0);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Z,1,1);
			turn(X,-1,-1);
		}
		// All four edges in place and all four flipped.
		if (equalCubieAndFacelet(0,1,1,F,U)&&equalCubieAndFacelet(1,1,0,R,U)&&equalCubieAndFacelet(0,1,-1,B,U)&&equalCubieAndFacelet(-1,1,0,L,U)){
			turn(X,1,0);
			turn(X,-1,0);
			turn(Z,-1,0);
			turn(X,1,1);
			turn(X,-1,1);
			turn(Y,1,0);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(X,1,-1);
			turn(X,-1,-1);
			turn(Z,-1,0);
			turn(X,1,0);
			turn(X,-1,0);
			turn(Y,1,-1);
		}
		// Both opposite pairs exchanged with top colors up; the sequence is the same as the
		// opposite-swap case of lastSideEdgeMove.
		if (equalCubieAndFacelet(0,1,-1,U,0,1,1,U)&&equalCubieAndFacelet(0,1,1,U,0,1,-1,U)&&equalCubieAndFacelet(-1,1,0,U,1,1,0,U)&&equalCubieAndFacelet(1,1,0,U,-1,1,0,U)){
			turn(X,1,-1);
			turn(X,-1,1);
			turn(Y,1,0);
			turn(X,1,1);
			turn(X,-1,-1);
			turn(Z,1,1);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(Z,1,-1);
			turn(Z,-1,1);
		}
		if (equalCubieAndFacelet(0,1,-1,U,0,1,1,U)&&equalCubieAndFacelet(0,1,1,U,0,1,-1,U)&&equalCubieAndFacelet(-1,1,0,L,1,1,0,U)&&equalCubieAndFacelet(1,1,0,R,-1,1,0,U)){
			turn(X,1,1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(X,1,0);
			turn(Y,1,0);
			turn(X,1,0);
			turn(Y,1,0);
			turn(X,1,0);
			turn(Y,1,-1);
			turn(Z,-1,1);
			turn(Y,1,1);
			turn(X,1,-1);
		}
		if (equalCubieAndFacelet(0,1,-1,B,0,1,1,U)&&equalCubieAndFacelet(0,1,1,F,0,1,-1,U)&&equalCubieAndFacelet(-1,1,0,L,1,1,0,U)&&equalCubieAndFacelet(1,1,0,R,-1,1,0,U)){
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(Y,1,-1);
			turn(Z,1,1);
			turn(Y,1,1);
			turn(X,-1,-1);
		}
		if (equalCubieAndFacelet(0,1,-1,B,0,1,1,U)&&equalCubieAndFacelet(0,1,1,U,0,1,-1,U)&&equalCubieAndFacelet(-1,1,0,U,1,1,0,U)&&equalCubieAndFacelet(1,1,0,R,-1,1,0,U)){
			turn(Z,1,-1);
			turn(Y,1,0);
			turn(Z,1,1);
			turn(Y,1,1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(Y,1,0);
			turn(Z,-1,1);
			turn(Y,1,-1);
			turn(X,-1,1);
		}
		// Front exchanged with right and left with back, all with the goal's top color up.
		if (equalCubieAndFacelet(0,1,1,U,1,1,0,U)&&equalCubieAndFacelet(1,1,0,U,0,1,1,U)&&equalCubieAndFacelet(-1,1,0,U,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,U,-1,1,0,U)){
			turn(Z,1,0);
			turn(Z,-1,0);
			turn(Y,1,-1);
			turn(Z,1,0);
			turn(X,1,0);
			turn(X,-1,0);
			turn(Z,-1,0);
			turn(X,1,0);
			turn(X,-1,0);
			turn(Y,1,1);
			turn(Z,1,0);
			turn(Z,-1,0);
		}
		if (equalCubieAndFacelet(0,1,1,F,1,1,0,U)&&equalCubieAndFacelet(1,1,0,R,0,1,1,U)&&equalCubieAndFacelet(-1,1,0,U,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,U,-1,1,0,U)){
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,0);
			turn(X,-1,-1);
			turn(Y,1,1);
			turn(X,-1,1);
			turn(Y,1,-1);
			turn(Z,1,-1);
		}
		if (equalCubieAndFacelet(0,1,1,F,1,1,0,U)&&equalCubieAndFacelet(1,1,0,R,0,1,1,U)&&equalCubieAndFacelet(-1,1,0,L,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,B,-1,1,0,U)){
			turn(X,1,-1);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(Y,1,0);
			turn(X,1,0);
			turn(Y,1,0);
			turn(X,1,0);
			turn(Y,1,0);
			turn(X,1,0);
			turn(Z,1,1);
			turn(X,1,1);
			turn(X,-1,-1);
		}
		if (equalCubieAndFacelet(0,1,1,U,1,1,0,U)&&equalCubieAndFacelet(1,1,0,R,0,1,1,U)&&equalCubieAndFacelet(-1,1,0,L,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,U,-1,1,0,U)){
			turn(X,0,1);
			turn(Y,1,-1);
			turn(X,0,-1);
			turn(Y,1,-1);
			turn(X,0,1);
			turn(Y,1,1);
			turn(X,0,-1);
			turn(Y,1,-1);
			turn(X,0,1);
			turn(Y,1,-1);
			turn(X,0,-1);
			turn(Y,1,-1);
		}
		if (equalCubieAndFacelet(0,1,1,U,-1,1,0,U)&&equalCubieAndFacelet(-1,1,0,L,0,1,1,U)&&equalCubieAndFacelet(1,1,0,R,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,U,1,1,0,U)){
			turn(X,0,1);
			turn(Y,1,1);
			turn(X,0,-1);
			turn(Y,1,1);
			turn(X,0,1);
			turn(Y,1,-1);
			turn(X,0,-1);
			turn(Y,1,1);
			turn(X,0,1);
			turn(Y,1,1);
			turn(X,0,-1);
			turn(Y,1,1);
		}
		if (equalCubieAndFacelet(0,1,1,U,-1,1,0,U)&&equalCubieAndFacelet(-1,1,0,L,0,1,1,U)&&equalCubieAndFacelet(1,1,0,U,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,B,1,1,0,U)){
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(X,1,1);
			turn(Y,1,-1);
			turn(X,1,-1);
			turn(Z,-1,1);
			turn(Y,1,0);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,1);
			turn(X,1,1);
			turn(Z,1,1);
			turn(Y,1,0);
		}
		// Back edge solved and the other three cycled with top colors up; this is the same
		// three-cycle and the same seven turns as the first case of lastSideEdgeMove.
		if (equalCubie(0,1,-1)&&equalCubieAndFacelet(-1,1,0,U,1,1,0,U)&&equalCubieAndFacelet(1,1,0,U,0,1,1,U)&&equalCubieAndFacelet(0,1,1,U,-1,1,0,U)){
			turn(Z,1,0);
			turn(Y,1,-1);
			turn(X,0,-1);
			turn(Y,1,0);
			turn(X,0,1);
			turn(Y,1,-1);
			turn(Z,1,0);
		}
		if (equalCubie(0,1,-1)&&equalCubieAndFacelet(1,1,0,U,-1,1,0,U)&&equalCubieAndFacelet(-1,1,0,U,0,1,1,U)&&equalCubieAndFacelet(0,1,1,U,1,1,0,U)){
			turn(Z,1,0);
			turn(Y,1,1);
			turn(X,0,-1);
			turn(Y,1,0);
			turn(X,0,1);
			turn(Y,1,1);
			turn(Z,1,0);
		}
		if (equalCubie(0,1,-1)&&equalCubieAndFacelet(-1,1,0,U,1,1,0,U)&&equalCubieAndFacelet(1,1,0,R,0,1,1,U)&&equalCubieAndFacelet(0,1,1,F,-1,1,0,U)){
			turn(X,0,1);
			turn(Y,1,-1);
			turn(X,0,-1);
			turn(Y,1,0);
			turn(X,0,1);
			turn(Y,1,-1);
			turn(X,0,-1);
		}
		if (equalCubie(0,1,-1)&&equalCubieAndFacelet(1,1,0,U,-1,1,0,U)&&equalCubieAndFacelet(-1,1,0,L,0,1,1,U)&&equalCubieAndFacelet(0,1,1,F,1,1,0,U)){
			turn(X,0,1);
			turn(Y,1,1);
			turn(X,0,-1);
			turn(Y,1,0);
			turn(X,0,1);
			turn(Y,1,1);
			turn(X,0,-1);
		}
		if (equalCubie(-1,1,0)&&equalCubieAndFacelet(0,1,1,F,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,U,1,1,0,U)&&equalCubieAndFacelet(1,1,0,R,0,1,1,U)){
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(Y,1,-1);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(X,1,-1);
			turn(Z,-1,1);
		}
		if (equalCubie(0,1,-1)&&equalCubieAndFacelet(-1,1,0,L,1,1,0,U)&&equalCubieAndFacelet(1,1,0,R,0,1,1,U)&&equalCubieAndFacelet(0,1,1,U,-1,1,0,U)){
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(X,1,1);
			turn(Y,1,-1);
			turn(X,1,-1);
			turn(Z,-1,1);
		}
		if (equalCubie(1,1,0)&&equalCubieAndFacelet(0,1,1,F,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,U,-1,1,0,U)&&equalCubieAndFacelet(-1,1,0,L,0,1,1,U)){
			turn(X,1,1);
			turn(Z,1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Y,1,-1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
		}
		if (equalCubie(0,1,-1)&&equalCubieAndFacelet(1,1,0,R,-1,1,0,U)&&equalCubieAndFacelet(-1,1,0,L,0,1,1,U)&&equalCubieAndFacelet(0,1,1,U,1,1,0,U)){
			turn(X,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Y,1,1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
		}
		if (equalCubieAndFacelet(0,1,1,F,U)&&equalCubieAndFacelet(1,1,0,R,-1,1,0,U)&&equalCubieAndFacelet(-1,1,0,U,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,U,1,1,0,U)){
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(Y,1,-1);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(Z,1,-1);
			turn(X,1,-1);
		}
		if (equalCubieAndFacelet(0,1,1,F,U)&&equalCubieAndFacelet(-1,1,0,U,1,1,0,U)&&equalCubieAndFacelet(1,1,0,R,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,U,-1,1,0,U)){
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Y,1,1);
			turn(Z,1,-1);
			turn(Y,1,-1);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Y,1,-1);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,1);
			turn(X,1,1);
		}
		if (equalCubieAndFacelet(1,1,0,R,U)&&equalCubieAndFacelet(0,1,1,F,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,U,-1,1,0,U)&&equalCubieAndFacelet(-1,1,0,U,0,1,1,U)){
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(X,1,-1);
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(Y,1,-1);
			turn(X,1,-1);
			turn(Y,1,1);
			turn(X,1,1);
			turn(Z,1,1);
		}
		if (equalCubieAndFacelet(1,1,0,R,U)&&equalCubieAndFacelet(0,1,-1,U,0,1,1,U)&&equalCubieAndFacelet(0,1,1,F,-1,1,0,U)&&equalCubieAndFacelet(-1,1,0,U,0,1,-1,U)){
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(X,1,-1);
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(X,1,-1);
			turn(Z,-1,1);
			turn(Y,1,1);
			turn(Z,-1,-1);
			turn(X,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(Z,1,-1);
		}
		if (equalCubieAndFacelet(0,1,1,F,U)&&equalCubieAndFacelet(1,1,0,U,-1,1,0,U)&&equalCubieAndFacelet(-1,1,0,U,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,B,1,1,0,U)){
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Y,1,1);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(X,-1,-1);
			turn(Z,-1,-1);
		}
		if (equalCubieAndFacelet(0,1,1,F,U)&&equalCubieAndFacelet(-1,1,0,U,1,1,0,U)&&equalCubieAndFacelet(1,1,0,U,0,1,-1,U)&&equalCubieAndFacelet(0,1,-1,B,-1,1,0,U)){
			turn(X,-1,-1);
			turn(Y,1,1);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Z,1,1);
			turn(Z,-1,-1);
			turn(X,1,1);
			turn(Z,1,1);
			turn(Y,1,-1);
			turn(Z,1,-1);
			turn(Y,1,1);
			turn(X,1,-1);
			turn(Z,-1,1);
		}
		// Back edge in place but flipped, while the other three edges are cycled, each showing the
		// goal's top color on its side face.
		if (equalCubieAndFacelet(0,1,-1,B,U)&&equalCubieAndFacelet(-1,1,0,L,1,1,0,U)&&equalCubieAndFacelet(1,1,0,R,0,1,1,U)&&equalCubieAndFacelet(0,1,1,F,-1,1,0,U)){
			turn(X,1,-1);
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Y,1,1);
			turn(X,-1,-1);
			turn(Y,1,-1);
			turn(Z,-1,-1);
			turn(X,1,1);
			turn(Z,1,1);
			turn(X,-1,-1);
			turn(Y,1,1);
			turn(X,-1,1);
			turn(Y,1,-1);
			turn(Z,1,-1);
		}
		if (equalCubieAndFacelet(0,1,-1,B,U)&&equalCubieAndFacelet(1,1,0,R,-1,1,0,U)&&equalCubieAndFacelet(-1,1,0,L,0,1,1,U)&&equalCubieAndFacelet(0,1,1,F,1,1,0,U)){
			turn(X,-1,-1);
			turn(Z,-1,-1);
			turn(X,1,1);
			turn(Y,1,-1);
			turn(X,1,-1);
			turn(Y,1,1);
			turn(Z,-1,1);
			turn(X,-1,1);
			turn(Z,1,-1);
			turn(X,1,-1);
			turn(Y,1,-1);
			turn(X,1,1);
			turn(Y,1,1);
			turn(Z,1,1);
		}
	}

	/**
	 * Scans all 27 cubies for an exact coord match and returns the first match's id, or 0 when no
	 * cubie has these coordinates.
	 */
	private int getIdByCoord(Cubie[] cubies, int x,int y,int z){
		for (int k=0;k<27;k++)
			if (cubies[k].coord[0]==x&&cubies[k].coord[1]==y&&cubies[k].coord[2]==z) return cubies[k].id;
		return 0;
	}

	/**
	 * Returns the array index rather than the id; with no match it returns 0, so callers then read
	 * the cubie at index 0.
	 */
	private int getIndexByCoord(Cubie[] cubies,int x,int y,int z){
		for (int k=0;k<27;k++)
			if (cubies[k].coord[0]==x&&cubies[k].coord[1]==y&&cubies[k].coord[2]==z) return k;
		return 0;
	}

	/**
	 * Returns the color of the sticker whose current normal equals direction, using the index
	 * pairing of normal and colors, or 0 if no normal equals it. After a front half turn, for
	 * example, the sticker whose normal was {0,-1,0} now has {0,1,0} and is the one
	 * getFacelet(cubie, U) returns.
	 */
	private int getFacelet(Cubie cubie, int[] direction){
		for (int i=0;i<6;i++)
			if (Arrays.equals(direction, cubie.normal[i]))
				return cubie.colors[i];
		return 0;
	}

	/**
	 * Ids only: true when the piece now at the first position in cubies1 is the goal's piece at
	 * the second position, whatever its twist.
	 */
	private boolean equalCubieIgnoreTwist(int x1, int y1, int z1, int x2, int y2, int z2){
		return getIdByCoord(cubies1,x1,y1,z1)==getIdByCoord(cubies2,x2,y2,z2);
	}

	/**
	 * Same id test with one position used in both models.
	 */
	private boolean equalCubieIgnoreTwist(int x, int y, int z){
		return getIdByCoord(cubies1,x,y,z)==getIdByCoord(cubies2,x,y,z);
	}

	/**
	 * Same piece in the same place, and each of the six directions shows the goal's color there,
	 * so its twist matches too.
	 */
	private boolean equalCubie(int x, int y, int z){
		return equalCubieIgnoreTwist(x, y, z, x, y, z)&&equalFacelet(x, y, z, U, U)&&equalFacelet(x, y, z, D, D)&&equalFacelet(x, y, z, F, F)&&equalFacelet(x, y, z, B, B)&&equalFacelet(x, y, z, R, R)&&equalFacelet(x, y, z, L, L);
	}

	/**
	 * Colors only, with no id check: compares cubies1's t1 sticker at the first position with
	 * cubies2's t2 sticker at the second.
	 */
	private boolean equalFacelet(int x1, int y1, int z1, int[] t1, int x2, int y2, int z2, int[] t2){
		int index1=getIndexByCoord(cubies1, x1, y1, z1);
		int index2=getIndexByCoord(cubies2, x2, y2, z2);
		return getFacelet(cubies1[index1], t1)==getFacelet(cubies2[index2], t2);
	}

	/**
	 * One position in both models, but the directions may differ: equalFacelet(1,1,1,R,U) compares
	 * cubies1's right-facing sticker with the goal's top one.
	 */
	private boolean equalFacelet(int x, int y, int z, int[] t1, int[] t2){
		int index1=getIndexByCoord(cubies1, x, y, z);
		int index2=getIndexByCoord(cubies2, x, y, z);
		return getFacelet(cubies1[index1], t1)==getFacelet(cubies2[index2], t2);
	}

	/**
	 * Both parts must hold: the goal piece from the second position sits at the first, and its t1
	 * sticker matches the goal's t2 color there.
	 */
	private boolean equalCubieAndFacelet(int x1, int y1, int z1, int[] t1, int x2, int y2, int z2, int[] t2){
		return equalCubieIgnoreTwist(x1, y1, z1, x2, y2, z2)&&equalFacelet(x1, y1, z1, t1, x2, y2, z2, t2);
	}

	/**
	 * Same as the eight-argument form with one position for both models.
	 */
	private boolean equalCubieAndFacelet(int x, int y, int z, int[] t1, int[] t2){
		return equalCubieIgnoreTwist(x, y, z, x, y, z)&&equalFacelet(x, y, z, t1, t2);
	}

	// Turns a layer on an axis of the cube being solved in direction dir and records the move
	private void turn(int axis, int layer, int dir){
		// Only cubies whose coordinate on axis equals layer are turned: layer 1 on Y is the top,
		// since U is {0,1,0}, and layer 0 is the middle slice. A turn about an axis never changes
		// coord[axis], so each cubie in the layer is turned exactly once and the membership test
		// is not disturbed by the turn itself.
		for (int k=0;k<27;k++)
			if (cubies1[k].coord[axis]==layer)
				switch(axis){
				case X: cubies1[k].turnX(dir);break;
				case Y: cubies1[k].turnY(dir);break;
				case Z: cubies1[k].turnZ(dir);break;
				}
		// Each call stores one event with the same axis, layer and dir that were applied to
		// cubies1, in the order the turns happen.
		instance.storeEvent(new CubeEvent(axis, layer, dir, CubeEvent.SOLVE));
	}

	// Same turn applied to the goal state, without recording a move
	private void turn2(int axis, int layer, int dir){
		// Same layer selection as turn; run pairs each turn2 with an identical turn, so the goal
		// follows every rotation that is meant to move the examined slot.
		for (int k=0;k<27;k++)
			if (cubies2[k].coord[axis]==layer)
				switch(axis){
				case X: cubies2[k].turnX(dir);break;
				case Y: cubies2[k].turnY(dir);break;
				case Z: cubies2[k].turnZ(dir);break;
				}
	}

	/**
	 * Axis numbers double as indices into coord, so coord[axis] in turn is the cubie's position
	 * along the turned axis.
	 */
	public static final int X=0;
	public static final int Y=1;
	public static final int Z=2;
	/**
	 * Face directions as unit vectors in the same frame as coord: U is +y, F is +z and R is +x.
	 * They are compared by value with Arrays.equals against rows of normal.
	 */
	public static final int[] D={0,-1,0};
	public static final int[] F={0,0,1};
	public static final int[] R={1,0,0};
	public static final int[] B={0,0,-1};
	public static final int[] L={-1,0,0};
	public static final int[] U={0,1,0};

	/**
	 * One piece of a model: id identifies it across both models, coord is its grid position, and
	 * colors[k] is the sticker whose outward direction is normal[k]. A turn rotates coord and all
	 * normals together and never touches colors, so each color stays tied to its index.
	 */
	private class Cubie{

		private int id;
		private int[] coord=new int[3];
		private int[] colors=new int[6];
		private int[][] normal=new int[6][3];

		/**
		 * Rotates a vector about the X axis in place: c=1 maps (y,z) to (-z,y), c=-1 to (z,-y),
		 * and c=0 to (-y,-z), a half turn; x is unchanged. With c=1, U {0,1,0} becomes F {0,0,1}.
		 * A c outside -1..1 matches no case and sets y and z to 0.
		 */
		private void vectorTurnX(int[] vector, int c){
			int y=0, z=0;
			switch(c){
			case -1:
				y=vector[2];
				z=-vector[1];
				break;
			case 0:
				y=-vector[1];
				z=-vector[2];
				break;
			case 1:
				y=-vector[2];
				z=vector[1];
				break;
			}
			// Both new components are computed from the old ones before either is written, so
			// writing vector[2] first does not affect the value used for vector[1].
			vector[2]=z;
			vector[1]=y;
		}

		/**
		 * About the Y axis: c=1 maps (x,z) to (z,-x), c=-1 to (-z,x), and c=0 to (-x,-z); y is
		 * unchanged. With c=-1, F {0,0,1} becomes L {-1,0,0}.
		 */
		private void vectorTurnY(int[] vector, int c){
			int z=0, x=0;
			switch(c){
			case -1:
				x=-vector[2];
				z=vector[0];
				break;
			case 0:
				x=-vector[0];
				z=-vector[2];
				break;
			case 1:
				x=vector[2];
				z=-vector[0];
				break;		
			}
			vector[2]=z;
			vector[0]=x;
		}

		/**
		 * About the Z axis: c=1 maps (x,y) to (-y,x), c=-1 to (y,-x), and c=0 to (-x,-y); z is
		 * unchanged. With c=-1, U {0,1,0} becomes R {1,0,0}.
		 */
		private void vectorTurnZ(int[] vector, int c){
			int x=0, y=0;
			switch(c){
			case -1:
				x=vector[1];
				y=-vector[0];
				break;
			case 0:
				x=-vector[0];
				y=-vector[1];
				break;
			case 1:
				x=-vector[1];
				y=vector[0];
				break;
			}
			vector[1]=y;
			vector[0]=x;
		}

		/**
		 * coord and all six normals go through the same rotation, so the cubie moves and its
		 * stickers keep facing the right way relative to it; turnY and turnZ do the same about
		 * their own axes.
		 */
		private void turnX(int c){
			vectorTurnX(coord, c);
			for(int k=0;k<6;k++) vectorTurnX(normal[k], c);
		}

		private void turnY(int c){
			vectorTurnY(coord, c);
			for(int k=0;k<6;k++) vectorTurnY(normal[k], c);
		}

		private void turnZ(int c){
			vectorTurnZ(coord, c);
			for(int k=0;k<6;k++) vectorTurnZ(normal[k], c);
		}
	}

}
