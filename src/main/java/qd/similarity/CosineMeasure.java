/*
 * Computes cosine similarity of two int vectors as their dot product over the product of their
 * Euclidean lengths.
 */
package qd.similarity;

/**
 * Class to calculate the Cosine Similarity Measure.
 *
 */

public class CosineMeasure{
	
	public static double getCosineSimilarity(int[] list1, int[] list2){
		double cosmeasure=0.0;
		
		double mode1=getMode(list1);
		double mode2=getMode(list2);
		double upper=0.0;
		// Iterates over list1's length, so list2 must be at least as long.
		for(int i=0;i<list1.length;i++){
				upper+=(list1[i]*list2[i]);
		}
		// An all-zero vector gives 0.0 rather than dividing by zero.
		if(mode1>0&&mode2>0){
			cosmeasure=upper/(mode1*mode2);
		}
		return cosmeasure;
	}
	
	protected static double getMode(int[] list){
		double sum=0.0;
			for(int valK: list){
				sum+=valK*valK;
			}
			return Math.sqrt(sum);
	}	
}
