/*
 * Keeps a zoom-style scale equal to factor raised to an integer level: factor 1.1 at level 2 gives
 * 1.21, and level -1 gives about 0.909. setLevel and setFactor recompute the cached scale. Each
 * ignores unchanged values and fires its own event plus a model-changed event.
 */
package au.com.beltevio.mvc;

@SuppressWarnings("deprecation")
public class DiscreteScalingModel extends PropertyChangeModel
{
	static public final String EVT_LEVEL_CHANGED = "scale-level-changed";
	static public final String EVT_FACTOR_CHANGED = "scale-factor-changed";
		
	protected double factor = 1.1;
	protected int level = 0;
	protected double scale = 1.0;
	
	public void incrementLevel()
	{
		this.setLevel(getLevel() + 1);
	}
	
	public void decrementLevel()
	{
		this.setLevel(getLevel() - 1);
	}
	
	public void setLevel(int level)
	{
		if (level == this.level)
			return;

		int old = this.level;
		this.level = level;
		// Recomputed before firing so listeners read the new scale.
		this.scale = scale(factor, this.level);

		fire(EVT_LEVEL_CHANGED, old, this.level);
	}

	public double scale(int level)
	{
		return scale(factor, level);
	}

	public static double scale(double factor, int level)
	{
		return Math.pow(factor, level);
	}
	
	public void setFactor(double factor)
	{
		if (this.factor == factor)
			return;
		
		double old = this.factor;
		this.factor = factor;
		this.scale = scale(factor, level);
		
		fire(EVT_FACTOR_CHANGED, old, this.factor);
	}
		
	public int getLevel()
	{
		return level;
	}
	
	public double getScale()
	{
		return scale;
	}
	
}
