// Stand-in for Minecraft's FoodData: food level (0-20) and saturation.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturation = 5;

    public int method_7586() { return foodLevel; }
    public void method_7580(int foodLevel) { this.foodLevel = foodLevel; }
    /** Whether the player can eat more, i.e. the food level is below 20 (the game's needsFood). */
    public boolean method_7587() { return foodLevel < 20; }

    /** Eating: nutrition adds to the food level (up to 20); saturation grows but never above the food level. */
    public void eat(class_4174 food) {
        foodLevel = Math.min(20, foodLevel + food.comp_2491());
        saturation = Math.min(foodLevel, saturation + food.comp_2492());
    }
}
