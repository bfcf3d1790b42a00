/*
 * Plays five short sounds, using MIDI players built once by init or, if building them failed,
 * synthesised tones. play returns true in every case: when the sound started, when it was skipped
 * because sound is off or another player is running, or when it threw.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundEffect {

  public SoundEffect() { }
  
  static final int SOUND_CLICK = 0;
  static final int SOUND_CRUSH = 1;
  static final int SOUND_321 = 2;
  static final int SOUND_GO = 3;
  static final int SOUND_TURBO = 4;
  static final int SOUND_NUM = 5;
  
  static boolean tone = false;
  static Player [] player;
  
  static boolean play(int sound) {

    try {
        if(Screen.sound == false) {
          return true;
        }
        
        if(tone) {
        
          // playTone takes a MIDI note, a length in milliseconds and a volume, e.g. the click is
          // note 100 for 100 ms at volume 50.
          switch(sound) {
            case SOUND_CLICK:
              Manager.playTone(100, 100, 50);
              return true;
            case SOUND_TURBO:
              Manager.playTone(60, 500, 50);
              return true;
            case SOUND_CRUSH:
              Manager.playTone(40, 500, 50);
              return true;
            case SOUND_321:
              Manager.playTone(127, 100, 50);
              return true;
            case SOUND_GO:
              Manager.playTone(90, 100, 50);
              return true;
          }
        }
        
        // skip while another sound is still playing
        int i = SOUND_NUM;
        // Only one player sounds at a time; a request made while any player is running is dropped,
        // not queued.
        while(--i >= 0) {
          if(player[i].getState() == Player.STARTED) {
            return true;
          }
        }
        player[sound].start();

      } catch(Exception ex) {
        System.out.println(ex.toString());
      }
      return true;
      
    }
    
    static void init() {
      try {
        player = new Player[SOUND_NUM];
        
        int i = SOUND_NUM;
        while(--i >= 0) {
          // Each id loads its own file, e.g. id 2 reads "2.mid"; a failure at any step switches to
          // tones.
          player[i] = Manager.createPlayer(new ByteArrayInputStream(LoadSave.getFile(((char) ('0' + i)) + ".mid")), "audio/midi");
          player[i].realize();
        }

      } catch (Exception ex) {
        // fall back to tone support
        System.out.println(ex.toString());
        
        tone = true;
      }
    }
}
