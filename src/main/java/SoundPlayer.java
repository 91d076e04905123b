/*
 * Keeps MIDI sounds as prefetched MMAPI players in static parallel arrays and plays them one at a
 * time. init must run first to size the arrays, and each load fills the next slot, so sound
 * indexes follow load order. play stops the sound last started before starting another, and stop2
 * stops that same sound.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer
{
	private static boolean enabled = true;
	private static Player[] s;
	/**
	 * i is the index of the sound last started, shared by play and stop2; n_s is the next slot
	 * load fills.
	 */
	private static int i = 0, n_s = 0;
	private static String[] name;
	private static int[] types;
	private static int[] loops;
	private static byte[][] s_data;

	public static final void init(int numSounds)
	{
		s = new Player[numSounds];
		name = new String[numSounds];
		types = new int[numSounds];
		loops = new int[numSounds];
		s_data = new byte[numSounds][0];
	}

	public static final void load(String filename, int type, int loop)
	{
		final String extension = ".mid"
			, tmp = new StringBuffer().append(filename).append(extension).toString();

		name[n_s] = tmp;
		types[n_s] = 0;
		loops[n_s] = loop;

		s_data[n_s] = ResourceLoader.loadBytes(tmp);
		s[n_s] = createPlayer(n_s, 0, loop);

		// the player keeps its own copy, so the raw data can be released
		s_data[n_s] = null;
		n_s ++;
	}

	/**
	 * Types 0 and 1 map to MIDI, 2 to SP-MIDI, 3 to WAV, 4 to AMR and 10 to MP3; other types, or
	 * any exception while creating or preparing, give null.
	 */
	private static Player createPlayer(int index, int type, int playCount)
	{
		Player ret = null;
		InputStream i = new ByteArrayInputStream(s_data[index]);

		try
		{
			switch (type)
			{
				case 0:
				case 1:
				{
					ret = Manager.createPlayer(i, "audio/midi");
					break;
				}

				case 2:
				{
					ret = Manager.createPlayer(i, "audio/sp-midi");
					break;
				}

				case 3:
				{
					ret = Manager.createPlayer(i, "audio/x-wav");
					break;
				}

				case 10:
				{
					ret = Manager.createPlayer(i, "audio/mp3");
					break;
				}

				case 4:
				{
					ret = Manager.createPlayer(i, "audio/amr");
					break;
				}

				default:
				{
					break;
				}
			}

			if (ret != null)
			{
				ret.realize();
				ret.setLoopCount(playCount);
				ret.prefetch();
			}
		}

		catch (Exception p)
		{
			ret = null;
		}

		try
		{
			i.close();
		}
		catch (Exception ignore)
		{
		}

		return ret;
	}

	public static final void play(int index)
	{
		// Before init runs s is null, so play does nothing.
		if (!enabled || s == null)
			return;

		// don't restart the sound that is already playing
		if (index != i || s[index] == null || s[index].getState() != Player.STARTED)
		{
			stop2();

			if (index < 0 || index >= s.length || s[index] == null)
				return;

			try
			{
				i = index;
				s[index].start();
			}

			catch (Exception p)
			{
			}
		}
	}

	public static final void stop2()
	{
		// Also returns when the current slot's player failed to load and is null.
		if (s == null || s.length <= 0 || i < 0 || s[i] == null)
			return;

		try
		{
			s[i].stop();
		}
		catch (Exception p)
		{
		}
	}

	public static final void setEnabled(boolean value)
	{
		enabled = value;
	}
}
