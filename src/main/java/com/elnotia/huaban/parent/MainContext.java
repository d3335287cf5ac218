/*
 * An Application subclass that keeps process-wide login state in static fields: the user, the
 * access token, the student list and the selected student index, plus a session object and a
 * restart counter. setCurrentUserAndToken stores the login result, and getCurrentStudent and
 * getStudentById read from it. onCreate records the first instance as the static context and binds
 * ValueFixer to ValueFix as a singleton in Ioc. When ConfigSetting enables crash logs, it also
 * starts MUEHandler. Small helpers map a sex value to an icon and a status code to a label.
 */
package com.elnotia.huaban.parent;

import com.renvivo.sdk.RenvivoSession;
import com.elnotia.huaban.parent.bean.Student;
import com.elnotia.huaban.parent.bean.User;
import com.elnotia.huaban.parent.bean.ValueFixer;
import com.dm.ConfigSetting;
import com.dm.GlobalContext;
import com.dm.adapter.ValueFix;
import com.dm.ioc.Instance;
import com.dm.ioc.Ioc;
import com.dm.utils.DataValidation;

import java.util.List;

public class MainContext extends GlobalContext
{

	private static List<Student> students;

	private static MainContext context;
	private static User user;
	private static String accessToken;
    public static final boolean sound = true;
    public static final boolean vibreate = false;
    private static int restartCount;
    private static RenvivoSession m_Session;
    private static int currentStudentIndex;
    public static int getRestartCount()
    {
        return restartCount;
    }

    public static void setRestartCount(int restartCount)
    {
        MainContext.restartCount = restartCount;
    }

    public static RenvivoSession getM_Session()
    {
        return m_Session;
    }

    public static void setM_Session(RenvivoSession m_Session)
    {
        MainContext.m_Session = m_Session;
    }

    public static int getCurrentStudentIndex()
    {
        return currentStudentIndex;
    }

    public static void setCurrentStudentIndex(int currentStudentIndex)
    {
        // Only an index greater than the list size is reset to 0; an index equal to the size, a
        // negative index, or any index while students is null is stored as given. With two
        // students, 3 becomes 0, but 2 is kept, and getCurrentStudent then falls back to the first
        // student.
        MainContext.currentStudentIndex = students != null && currentStudentIndex >students.size() ? 0: currentStudentIndex;
    }

    public static GlobalContext getInstance()
    {
        return getMainContext();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        if(context == null)
        {
            // Only the first instance is kept, so later onCreate calls do not replace it.
            context = this;
        }
        
        // 此处将智能接口连接到一起
        Ioc.bind(ValueFixer.class).to(ValueFix.class).scope(Instance.InstanceScope.SCOPE_SINGLETON);
        // This reads ConfigSetting's flag, not Config.CRASH_LOG_ENABLE.
        if(ConfigSetting.CRASH_LOG_ENABLE)
        {
            MUEHandler ue = MUEHandler.getInstance();
            ue.init(context);
        }
    }

    public static MainContext getMainContext()
    {
        return context;
    }

	/**
	 * Replaces all three values together; currentStudentIndex is left unchanged.
	 */
	public static void setCurrentUserAndToken(User user, List<Student> students, String accessToken)
	{
	    MainContext.students = students;
		MainContext.user = user;
		MainContext.accessToken = accessToken;
	}

	public static List<Student> getStudents()
    {
        return students;
    }

    public static User getCurrentUser()
	{
		return MainContext.user;
	}

    public static Student getCurrentStudent()
    {
        // Returns the student at a valid index, else the first student when the list is non-empty,
        // else null.
        return students != null && getCurrentStudentIndex()>= 0 && getCurrentStudentIndex() < students.size() ? students.get(currentStudentIndex): students != null && students.size() > 0 ? students.get(0) : null;
    }

	/**
	 * A null id gives the current student; otherwise the first student whose S_id equals the id,
	 * or null when there is no match or no list.
	 */
	public static Student getStudentById(String S_id)
    {
	    Student result = null;
	    if(S_id == null)
	    {
	        result = getCurrentStudent();
	    }
	    else if(students != null && students.size() > 0)
	    {
	        for(int i = 0 ; i < students.size(); i++)
	        {
	            if(S_id.equals(students.get(i).S_id))
	            {
	                result = students.get(i);
	                break;
	            }
	        }
	    }
	    return result;
    }

    public static String getAccessToken()
	{
		return MainContext.accessToken;
	}

	public static int getManOrWomenIcon(String sex)
	{
	    int res = 0;
		// An empty or null sex, like any value but "男", gets the women icon.
		if(DataValidation.isEmpty( sex))
		{
			return R.drawable.women;
		}
		if(sex.equals("男"))
		{
			res = R.drawable.man;
		}
		else
		{
			res = R.drawable.women;
		}
		return res;
	}

    /**
     * Status 1 gives "已毕业", 2 gives "已退园", and any other value gives an empty string.
     */
    public static String getGradeStr(int Status)
	{
	    String result = "";
	    if(Status == 1)
	    {
	        result = "已毕业";
	    } else if(Status == 2)
	    {
	        result = "已退园";
	    } 
	    
	    return result;
	}
    

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }
}
