/*
 * Wraps one shared MIDI player read from a bundled resource. loadTrack or loadTrackWithLog must
 * run before play, which uses the player they create; play starts it looping from the start and
 * sets playHandle to 1, and stop halts it and sets playHandle back to -1. mode works as an on/off
 * switch: play does nothing unless mode is 1, and the disabled flag blocks it too.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {

	private Player player;

    public boolean disabled = false;
	private boolean hasTrack;
    private byte mode;
	private byte initialMode;
    private boolean ready;
    /**
     * 1 while playing and -1 when stopped; play returns early at 1, so a second call does not
     * restart the track.
     */
    int playHandle = -1;
	private static MusicPlayer instance = null;
    private String trackName = null;
    private boolean finished = false;

	private MusicPlayer() {
        initialMode = 1;
		mode = 1;
		hasTrack = false;
        ready = true;
	}

	public static MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	public void loadTrack() {
		try{
			player = Manager.createPlayer(this.getClass().getResourceAsStream("/12.mid"),"audio/midi");
			player.realize();
		}catch(Exception e){
			System.out.println("Create Sound Error=" + e + " on");
		}
	}

	public void loadTrackWithLog(int level){
		try{
			player = Manager.createPlayer(this.getClass().getResourceAsStream("/12.mid"),"audio/midi");
			player.realize();
		}catch(Exception e){
			System.out.println("Create Sound Error=" + e + " on" + level);
		}
	}
	
	/**
	 * Stops a previously set track and records the name; the player itself still comes from
	 * loadTrack.
	 */
	public void setTrack(String s, byte b) {
        if(hasTrack) {
			stop();
        }
		release();
		hasTrack = true;
        trackName = s;
	}

    public void resetFinished() {
        this.finished = false;
    }

    public boolean isFinished() {
        return finished;
    }
	
	public String getTrackName() {
		return trackName;
	}

	public void play(int handle) {
		if (this.disabled) return;
        if (this.mode != 1) return;
		try {
            if (playHandle == 1) {
            	return;
            } 
            stop();        	
            // -1 表示无限循环
			player.setLoopCount(-1);
            // Rewinds only when playback has moved, so a replay begins at the start.
            if(player.getMediaTime()>0)
            	player.setMediaTime(0);
            player.start();
			playHandle = 1;
			
		} catch (Exception e) {
			System.out.println("play Sound Error");
		}
	}
	
	public void setMode(byte flag) {
		mode = flag;
	}
	
	public byte getMode() {
		return mode;
	}
    
    public byte getInitialMode() {
    	return initialMode;
    }
	
    public void enable() {
        try {
            mode = 1;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public void disable() {
        try {
            mode = 0;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public void reset() {
    }
    
    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean flag) {
        ready = flag;
    }
	
	public void stop() {
		try {
            // Acts only while playHandle shows playing; an exception from the player is swallowed
            // and playHandle keeps its old value.
            if(playHandle > -1) {
                    player.stop();
    				playHandle = -1;
            }
		}
		catch(Exception e) {
				
		}
	}
	
	public void release() {
	}
	
	public void dispose() {
	}
}
