public class GameConfig
{ 
 /**
  * Indexed by PlayerSettings.difficulty; needs one name per level.
  */
 static final String LEVEL_NAMES[]={"beginner","advanced","expert"};
 
 static String aboutText = "ClickPiXXX\nv1.2\n(c) 2003 Sample Games";

}
