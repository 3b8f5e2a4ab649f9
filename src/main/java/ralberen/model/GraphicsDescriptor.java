package ralberen.model;

import java.io.Serializable;

/**
 * TurnableTwistyPuzzle identification descriptor class
 */
public class GraphicsDescriptor implements Serializable {

    /** array of cubie IDs */
    public int[] id = new int[27];

    /** array of cubie coords */
    public int[][] coord = new int[27][3];

    /** array of cubie facelet colors */
    public int[][] colors = new int[27][6];

    /** array of corner vertex coordinates */
    public double[][][] vertex = new double[27][8][3];

    /** array of 6 facelet centred surface normals */
    public double[][][] normal = new double[27][6][3];

    /** distance from the perspective */
    public double[] distance = new double[27];

    /** Creates a new instance od GraphicsDescriptor */
    public GraphicsDescriptor() {
    }

    /** Does nothing; the id array is kept.
     * @param id ignored
     */
    public void setId(int[] id) {
    }

    /** Does nothing; the coord array is kept.
     * @param coord ignored
     */
    public void setCoord(int[][] coord) {
    }

    /** Does nothing; the colors array is kept.
     * @param colors ignored
     */
    public void setColors(int[][] colors) {
    }

    /** Does nothing; the vertex array is kept.
     * @param vertex ignored
     */
    public void setVertex(double[][][] vertex) {
    }


    /** Does nothing; the normal array is kept.
     * @param normal ignored
     */
    public void setNormal(double[][][] normal) {
    }


    /** Does nothing; the distance array is kept.
     * @param distance ignored
     */
    public void setDistance(double[] distance) {
    }


    /** Getter for property id.
     * @return Value of property id.
     *
     */
    public int[] getId() {
        return id;
    }

    /** Getter for property coord.
     * @return Value of property coord.
     *
     */
    public int[][] getCoord() {
        return coord;
    }

    /** Getter for property colors.
     * @return Value of property colors.
     *
     */
    public int[][] getColors() {
        return colors;
    }

    /** Getter for property vertex.
     * @return Value of property vertex.
     *
     */
    public double[][][] getVertex() {
        return vertex;
    }

    /** Getter for property normal.
     * @return Value of property normal.
     *
     */
    public double[][][] getNormal() {
        return normal;
    }

    /** Getter for property distance.
     * @return Value of property distance.
     *
     */
    public double[] getDistance() {
        return distance;
    }
}
